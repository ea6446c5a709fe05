/*
 * Date-time value offering both a string form and a LocalDateTime.
 */
package com.draritra.process_flow.val;

import java.time.LocalDateTime;

public interface IPFDateTime {

  String getValue();

  LocalDateTime getLocalDateTime();

}
