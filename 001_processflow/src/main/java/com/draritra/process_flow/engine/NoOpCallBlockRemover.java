/*
 * Call-block remover that accepts any datum and plan and changes neither.
 */
package com.draritra.process_flow.engine;

public class NoOpCallBlockRemover implements ICallBlockRemover {
    @Override
    public void removeCallBlock(OpDatum opDatum, ProcessPlan processPlan) {}
}
