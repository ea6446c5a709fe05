/*
 * Declares the two inputs of a log step, level and message, as default accessors that fetch named
 * inputs through the inherited input lookup, keyed by the two string constants at the end.
 */
package com.draritra.process_flow.operation.signature;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

/**
 * Inputs of the log operation: the log level and the message.
 */
public interface ILogOperationSignature extends IComponentSignature {
  @ValInfo(name = INPUT_LOG_LEVEL)
  default InVal level() {
    return input(INPUT_LOG_LEVEL);
  }

  @ValInfo(name = INPUT_LOG_MESSAGE)
  default InVal message() {
    return input(INPUT_LOG_MESSAGE);
  }

  String INPUT_LOG_LEVEL = "log_level";
  String INPUT_LOG_MESSAGE = "log_message";
}
