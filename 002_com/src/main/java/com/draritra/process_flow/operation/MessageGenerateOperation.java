/*
 * Reads the "input" input and writes "Hello world. " followed by its value to the "message"
 * output.
 */
package com.draritra.process_flow.operation;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

public class MessageGenerateOperation extends Operation {

    private static final String OUTPUT_FIELD = "message";
    private static final String INPUT_FIELD = "input";

    protected MessageGenerateOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }
    
    @Override
    public void run() {
    	// Example: input "test" gives "Hello world. test"; a null value gives "Hello world. null"
    	// through string concatenation.
    	String msg="Hello world. " + inMessage().value();
        output(OUTPUT_FIELD).value(msg);
    }
    
    @ValInfo(name = OUTPUT_FIELD)
    public OutVal outMessage() {
       return output(OUTPUT_FIELD);
    }
    
    @ValInfo(name = INPUT_FIELD)
    public InVal inMessage() {
       return input(INPUT_FIELD);
    }

}
