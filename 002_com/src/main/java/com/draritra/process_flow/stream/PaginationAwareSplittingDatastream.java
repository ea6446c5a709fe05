/*
 * Splits an input stream into record strings with a transformer built from the splitter path's
 * data type and base record path. Out-of-band rules gather the collected variables in the same
 * pass. Records are pulled with a one-record lookahead. Each transformer result may add
 * out-of-band values to an accumulating map, and a ready row is kept only if the splitter path
 * matches it. get() copies the gathered values into the page-variable map. After deserialization,
 * applyContext restores the input stream's context and rebuilds the error reporter from its id.
 */
package com.draritra.process_flow.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.glide.io.IDataStream;
import com.glide.transform.ConverterResult;
import com.glide.transform.transformer.Transformer;
import com.glide.transform.transformer.TransformerDefinition;
import com.glide.transform.transformer.TransformerResult;
import com.glide.transform.transformer.TransformerResultIterator;
import com.glide.transform.transformer.TransformerRule;
import com.glide.transform.transformer.TransformerRuleList;
import com.glide.transform.transformer.TransformerType;
import com.glide.util.StringUtil;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.stream.util.PaginationVariable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.NotImplementedException;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class PaginationAwareSplittingDatastream implements IDataStream<String>, Supplier<Map<String, Object>>, IContextAwareDataStream {

	@JsonProperty("pageVariables")
	private Map<String, Object> fPageVariables;

	/**
	 * Each key becomes an out-of-band transformer rule name and a key that get() sets or removes.
	 */
	@JsonProperty("variablesToCollect")
	private Map<String, PaginationVariable> fVariablesToCollectMap;

	@JsonIgnore
	private Transformer fTransformer;
	
	@JsonProperty("splitterPath")
	private SplitterPath fSplitterPath;
	
	@JsonProperty("inputStream")
	private InputStreamProxy fInputStream;
	
	@JsonIgnore
	private TransformerResultIterator fIter;
	
	/**
	 * Lookahead buffer holding the record found by hasNext until next consumes it; null means
	 * nothing is buffered.
	 */
	@JsonIgnore
	private String fNextRecord;
	
	/**
	 * Accumulates over the whole stream; putAll lets a later value for the same key replace an
	 * earlier one.
	 */
	@JsonIgnore
	private Map<String, ConverterResult> fOutOfBandRow;

	@JsonIgnore
	private IDataStreamErrorReporter fErrorReporter;
	
	/**
	 * Serialized in place of the reporter, so the reporter can be looked up again in applyContext.
	 */
	@JsonProperty("errorReporterId")
	private String fErrorReporterId;

	public PaginationAwareSplittingDatastream(InputStreamProxy inputStream, Map<String, Object> pageVariables, Map<String, PaginationVariable> variablesToCollectMap, SplitterPath splitterPath, IDataStreamErrorReporter errorReporter){
		fInputStream = inputStream;
		fPageVariables = pageVariables;
		fVariablesToCollectMap = variablesToCollectMap;
		fSplitterPath = splitterPath;
		fOutOfBandRow = new HashMap<>();
		fErrorReporter = errorReporter;
		
		fTransformer = getTransformer(fInputStream, variablesToCollectMap, splitterPath.getBase());
		fIter = new TransformerResultIterator(fTransformer);
		
		if (fErrorReporter != null) {
			fErrorReporterId = errorReporter.id();
		}
	}
	
	@JsonCreator
	public PaginationAwareSplittingDatastream(
			@JsonProperty("inputStream") InputStreamProxy inputStream,
			@JsonProperty("pageVariables") Map<String, Object> pageVariables,
			@JsonProperty("variablesToCollect") Map<String, PaginationVariable> variablesToCollectMap, 
			@JsonProperty("splitterPath") SplitterPath splitterPath,
			@JsonProperty("errorReporterId") String errorReporterId ) {
		
		// The cast picks the overload, since a bare null would match both constructors' fifth
		// parameter.
		this(inputStream, pageVariables, variablesToCollectMap, splitterPath, (IDataStreamErrorReporter) null);
		fErrorReporterId = errorReporterId;
	}
	
	@Override
	public void applyContext(IExecutionContext executionContext, IOpDatumFetcher opDatumFetcher) {
		if (fInputStream != null) {
			fInputStream.applyContext(executionContext, opDatumFetcher);
		}
		
		// Only resolves when no reporter is present, so a directly passed reporter is kept and
		// repeated calls don't replace it.
		if (fErrorReporter == null && fErrorReporterId != null) {
			OpDatum operation = opDatumFetcher.get(fErrorReporterId);
			fErrorReporter = new OpDatumErrorReporter(operation, executionContext.logger());
		}		
	}

	@Override
	public boolean hasNext() {
		// May advance the transformer to find a match; repeated calls return the same buffered
		// record without reading further.
		return getNextRecord() != null;
	}

	@Override
	public String next() {
		String result = getNextRecord();
        // Cleared first so that the following hasNext or next pulls a fresh record.
        fNextRecord = null;
        if (result == null) {
            throw new NoSuchElementException();
        } else {
            return result;
        }
	}
	
	private String getNextRecord() {
        if (fNextRecord == null) {
    		try {
                // Skips results that aren't rows or don't match, but still gathers their
                // out-of-band values. For example, with an out-of-band-only result, a non-matching
                // row and a matching row, the loop stops on the third with the map updated from
                // the first.
                while ((fNextRecord == null) && fIter.hasNext()) {
					TransformerResult tr = fIter.next();
					if (tr.isOutOfBandRowReady()) {
						fOutOfBandRow.putAll(tr.getOutOfBandRow());
					}
                    if (tr.isRowReady()) {
                        String nextRecord = tr.getSourceRecord();
                        if (fSplitterPath.recordMatches(nextRecord)) {
                            fNextRecord = nextRecord;
                        }
                    }
                }
    		}catch(RuntimeException e) {
    			if (fErrorReporter != null) {
    				fErrorReporter.reportError(e);
    			}
    			//the exception is still passed along to the caller
    			throw e;
    		}
        }
        return fNextRecord;
    }
	
	@Override
	public void close() throws Exception {
		// Drops the transformer's document, then closes the input while swallowing any close
		// error.
		fTransformer.discardVdom();
		IOUtils.closeQuietly(fInputStream);
	}

	@Override
	public int drainTo(Collection<? super String> c, int minElements, int maxElements) {
		// Bulk draining is unsupported; callers must use hasNext and next.
		throw new NotImplementedException();
	}

    @Override
    public Map<String, Object> get() {
    	// A variable found so far overwrites its page value; one not found is removed, so the
    	// previous page's value isn't carried over. The result reflects only what has been read so
    	// far, and the same map instance is mutated and returned.
    	fVariablesToCollectMap.forEach((key,value)->{
    		if (fOutOfBandRow.containsKey(key)) {
    			fPageVariables.put(key, fOutOfBandRow.get(key).getValue());
    		} else {
    			fPageVariables.remove(key);
    		}
    	});
        return fPageVariables;
    }
    
    private TransformerDefinition getTransformerDefinition(Map<String, PaginationVariable> variablesToCollectMap, String recordPath) {
		// valueOf throws IllegalArgumentException when the data type names no TransformerType
		// constant.
		TransformerRuleList.Builder trlb = TransformerRuleList.Builder.create(TransformerType.valueOf(fSplitterPath.getDataType()));
		TransformerRuleList trl = trlb.build();
		List<TransformerRule> tr = new ArrayList<>();
		for(Map.Entry<String, PaginationVariable> var : variablesToCollectMap.entrySet() ) {
			tr.add(TransformerRule.createRule(var.getKey(),var.getValue().getExtractExpression()));
		}
		TransformerDefinition td = TransformerDefinition.Builder.create(trl)
		.withRecordPath(StringUtil.notNil(recordPath) ? recordPath : null)
		.withOutOfBandRules(tr)
		.build();
		return td;
	}
    
    private Transformer getTransformer(InputStream stream, Map<String, PaginationVariable> variablesToCollectMap, String recordPath) {
		TransformerDefinition definition = getTransformerDefinition(variablesToCollectMap, recordPath);
		return Transformer.getInstance(
        		definition,
        		TransformerStreamSource.create(stream)
        );
	}
}
