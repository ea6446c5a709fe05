package com.draritra.process_flow.stream;

/**
 * Used to implement the error handling of data stream processing.
 * Implementation is specific to each implementation. -for instance
 * the OpDatumErrorReporter uses the OD's id, OD's state and the error message
 *
 */
public interface IDataStreamErrorReporter {
    /**
     * Does on error actions
     * @param throwable 
     */
     public void reportError(Throwable throwable);
     
     /**
      * Id of the error handler for logging.
      * @return error handler id 
      */
     public String id();
}
