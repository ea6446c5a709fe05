package com.draritra.process_flow.engine.environment;

/**
 * Operations implementing this marker are only intended to run on Glide.
 */
public interface IGlideOnly {

}
