package com.draritra.process_flow.stream;

import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.OpState;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.exception.OpError;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * An IDataStreamErrorReporter which is used to report a
 * failure as well as record an error state in OpDatum.
 * 
 */
public class OpDatumErrorReporter implements IDataStreamErrorReporter{

    private OpDatum fOpDatum;
    private IPFLogger fLogger;

    public OpDatumErrorReporter(OpDatum opDatum, IPFLogger logger) {
        fOpDatum = opDatum;
        fLogger = logger;
    }

    @Override
    public void reportError(Throwable e) {
        // Set first, so the OpDatum is marked ERROR even if logging fails.
        fOpDatum.state(OpState.ERROR);
        
        // The log gets the full stack trace. The OpDatum keeps only the message, which may be
        // null.
        String msg = String.format("Operation(%s) failed with error: %s", 
                id(), ExceptionUtils.getStackTrace(e));
        fLogger.error(msg);
        
        // Persist error message on the OpDatum
        fOpDatum.opError(new OpError(e.getMessage(), null));
    }

    @Override
    public String id() {
        // This is the OpDatum id that appears in the logged error message.
        return fOpDatum.id(); 
    }

}
