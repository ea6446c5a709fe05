// Stand-in for the platform's flow adapter marker (com.glide.transform.adapter.config).
package com.glide.transform.adapter.config;

/**
 * Marks an adapter rule class as usable from a flow's pill transformation.
 */
public interface IFlowAdapterRule {
}
