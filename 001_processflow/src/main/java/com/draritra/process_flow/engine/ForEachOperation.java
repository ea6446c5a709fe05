/*
 * Runs a block plan once per item of the items input through the engine's forEach, binding each
 * item and index under the names given by the inputs. When the items are an IPFIterable, it warns
 * about skipped iterations and fills the iteration and skipped count outputs where they exist. It
 * always asks for the GLIDE environment.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

import java.util.ArrayList;

public class ForEachOperation extends Operation {

    public static final String BLOCK = "block";
    public static final String ITEMS = "items";
    public static final String ITEM_NAME = "itemName";
    public static final String INDEX_NAME = "indexName";
    public static final String NUM_ITERS = "iterationCount";
    public static final String NUM_SKIPPED = "skippedCount";

    protected ForEachOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @ValInfo(name=BLOCK)
    public InVal block() {
        return input(BLOCK);
    }

    @ValInfo(name=ITEMS)
    public InVal items() {
        return input(ITEMS);
    }

    @ValInfo(name=ITEM_NAME)
    public InVal itemName() {
        return input(ITEM_NAME);
    }

    @ValInfo(name=INDEX_NAME)
    public InVal indexName() {
        return input(INDEX_NAME);
    }

    @Override
    public void run() throws OpException {
    	ProcessPlan blockPlan = (ProcessPlan)this.block().value();
    	ProcessEngine pe = (ProcessEngine)executionContext();
    	// The call block route is the id minus its last dot-separated segment, so "x.y.z" gives
    	// "x.y".
    	String cbRoute = this.id().substring(0,this.id().lastIndexOf("."));
    	Iterable<?> items;
    	Object iterable = items().rawValue();
    	IOutVal outVal = new OutVal(iterable);
    	// The raw input is wrapped in an OutVal so its resolved value is used when that is
    	// Iterable. Otherwise the raw value is cast, which throws ClassCastException if it is not
    	// Iterable either.
    	items = (Iterable<?>) (outVal.value() instanceof Iterable ? outVal.value() : outVal.rawValue());
    	// If resolving produced an ArrayList but the raw value is an IPFIterable, the raw value is
    	// used instead, so its count and skipped totals can be read after the loop.
    	if(items instanceof ArrayList) {
    		if(outVal.rawValue() instanceof IPFIterable){
    			items = (Iterable<?>) outVal.rawValue();
    		}
    	}
    	pe.forEach((String) itemName().value(), (String)indexName().value(), items, blockPlan, cbRoute);
    	// The counts are read after forEach returns, so they reflect the finished run; they are
    	// stored as strings, such as "3".
    	if(items instanceof IPFIterable){
    		IPFIterable it = (IPFIterable) items;
    		int skipped = it.skipped();
    		if(skipped != 0) {
    			pe.logger().warn(pe.planId() + " ForEach skipped " + skipped + " iteration(s)");
    		}
    		if(output(NUM_ITERS) != null) {
    			output(NUM_ITERS).value(String.valueOf(it.count()));
    		}
    		if(output(NUM_SKIPPED) != null) {
    			output(NUM_SKIPPED).value(String.valueOf(skipped));
    		}
    	}
    }

    @Override
    public PAEnvironment getEnvironment() {
        return new PAEnvironment(Environment.GLIDE);
    }
}
