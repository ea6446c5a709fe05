package com.draritra.process_flow.val.transform;

import com.draritra.process_flow.exception.ProcessAutomationException;

public class PFComparator {

    /**
     * Compare two objects that should be comparable.
     * An exception will be thrown if the objects are not comparable
     */
    public static int compare(Object lhs, Object rhs) {
        // Dispatch is on lhs only, so a numeric lhs forces numeric comparison even when rhs is a
        // String.
        if (lhs instanceof Number) {
            return compareNumbers(lhs, rhs);
        } else {
            return compareNonNumbers(lhs, rhs);
        }
    }

    /**
     * @param lhs A Number
     * @param rhs Another object. If a String it is parsed as a double, otherwise it must be a Number
     */
    public static int compareNumbers(Object lhs, Object rhs) {
        double result = 0;

        if (rhs instanceof String) {
            // A String rhs is parsed as a double, and non-numeric text throws
            // NumberFormatException. For example, 3 against "2.5" gives 0.5, so 1.
            result = (((Number)lhs).doubleValue() - Double.parseDouble((String) rhs));
        } else {
            result = (((Number)lhs).doubleValue() - ((Number)rhs).doubleValue());
        }

        // Reduced to -1, 0 or 1. A NaN difference is neither greater nor less, so it gives 0.
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    private static int compareNonNumbers(Object lhs, Object rhs) {
        if (lhs instanceof Comparable) {
            try {
                if(lhs instanceof String) {
                    // A String lhs compares against rhs's string form, so "10" against 9 is
                    // textual and "10" sorts before "9".
                    rhs = String.valueOf(rhs);
                }
                int result = ((Comparable) lhs).compareTo(rhs);
                return result;
            }
            catch(ClassCastException e) {
                // A mismatched raw compareTo is rethrown as ProcessAutomationException.
                throw new ProcessAutomationException("Incompatible types in comparison:" +e.getMessage(), e);
            }
        }

        throw new ProcessAutomationException(lhs.getClass() + " is not Comparable");

    }
}
