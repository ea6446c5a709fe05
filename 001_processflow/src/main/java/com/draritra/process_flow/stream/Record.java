package com.draritra.process_flow.stream;

/**
 * A data class holding a record together with its page index, its index within
 * the page and its overall index. It does not implement equals and hashCode.
 *
 * @param <T> type of the record
 */
public final class Record<T> {
    private final T fRecord;
    private final int fPageIndex;
    private final int fRecordInPageIndex;
    private final int fRecordIndex;

    /**
     * Private, so create() is the only way to obtain an instance.
     */
    private Record(T record, int pageIndex, int recordInPageIndex, int recordIndex) {
        fRecord = record;
        fPageIndex = pageIndex;
        fRecordInPageIndex = recordInPageIndex;
        fRecordIndex = recordIndex;
    }

    /**
     * Stores the three indexes as given without any consistency check. For example, create(r, 2,
     * 5, 25) keeps exactly 2, 5 and 25.
     */
    public static <T> Record<T> create(T record, int pageIndex, int recordInPageIndex, int recordIndex) {
        return new Record<T>(record, pageIndex, recordInPageIndex, recordIndex);
    }

    public T getRecord() {
        return fRecord;
    }

    public int getPageIndex() {
        return fPageIndex;
    }

    public int getRecordInPageIndex() {
        return fRecordInPageIndex;
    }

    public int getRecordIndex() {
        return fRecordIndex;
    }

    @Override
    public String toString() {
        return "Record [fRecord=" + fRecord + ", fPageIndex=" + fPageIndex + ", fRecordInPageIndex="
                + fRecordInPageIndex + ", fRecordIndex=" + fRecordIndex + "]";
    }
}
