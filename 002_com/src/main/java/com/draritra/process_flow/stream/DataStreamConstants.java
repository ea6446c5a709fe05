/*
 * Exposes the fully qualified names of five operation classes as string constants, each computed
 * with Class.getName when the class initializes, so the strings follow any rename or move of those
 * classes.
 */
package com.draritra.process_flow.stream;

import com.draritra.process_flow.operation.GlideShiftOperation;
import com.draritra.process_flow.stream.operation.PaginationConfigurationOperation;
import com.draritra.process_flow.stream.operation.ScriptParserOperation;
import com.draritra.process_flow.stream.operation.SplitterOperation;

/**
 * Class to hold the {@link DataStreamProxy} related Shift operation class names
 *
 */
public final class DataStreamConstants implements IDataStreamConstants {
    public static final String GLIDE_SHIFT_OP_CLASS = GlideShiftOperation.class.getName();
    public static final String VPP_BUILDER_OP_CLASS = PaginatingDataStreamProxyBuilderOperation.class.getName();
    public static final String PAGINATION_OP_CLASS = PaginationConfigurationOperation.class.getName();
    public static final String SPLITTER_OP_CLASS = SplitterOperation.class.getName();
    public static final String SCRIPT_PARSER_OP_CLASS = ScriptParserOperation.class.getName();
    
    /**
     * Private so the class only holds static constants and is never instantiated.
     */
    private DataStreamConstants() {
        //No instantiation
    }
}
