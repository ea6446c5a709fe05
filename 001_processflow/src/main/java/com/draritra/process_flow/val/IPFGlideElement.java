/*
 * Element with readable and settable value and display value, plus an internal type name.
 */
package com.draritra.process_flow.val;

public interface IPFGlideElement {

  String getValue();
  
  String getDisplayValue();

  String getInternalType();

  void setValue(Object value);

  void setDisplayValue(Object displayValue);
}
