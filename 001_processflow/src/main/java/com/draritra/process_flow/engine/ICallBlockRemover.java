/*
 * Single-method contract taking an operation's data and the plan to remove from it.
 */
package com.draritra.process_flow.engine;

public interface ICallBlockRemover {
   public void removeCallBlock(OpDatum operation, ProcessPlan planToRemove);
}
