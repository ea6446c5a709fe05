/*
 * Supplies configuration values by building a GlideProperty from each requested name and default,
 * then reading it as a string, an int or a boolean.
 */
package com.draritra.process_flow.engine;

import com.glide.util.GlideProperty;
import com.draritra.process_flow.engine.environment.IFDConfig;

public class GlideFDConfig implements IFDConfig {
    @Override
    public String getProperty(String aName, String aDefault) {
        // A new GlideProperty is built on every call, so each lookup reads the property afresh and
        // nothing is cached here.
        return new GlideProperty(aName, aDefault).toString();
    }

    @Override
    public int getIntProperty(String aName, int aDefault) {
        return new GlideProperty(aName, aDefault).getInt();
    }

    @Override
    public boolean getBooleanProperty(String aName, boolean aDefault) {
        return new GlideProperty(aName, aDefault).isTrue();
    }
}
