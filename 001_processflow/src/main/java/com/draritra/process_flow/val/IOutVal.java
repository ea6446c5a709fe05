/*
 * Describes the source side of a value link: an implementation supplies its value and presence
 * flag and accepts input vals as observers. Defaults treat the value as unencrypted, opaque in
 * type and never resolved. displayValue turns a missing or null value into an empty string, and
 * the raw, encrypted and encoded-query forms fall back to value or displayValue. Jackson writes
 * the concrete class and an identity id, so an instance shared by several references is serialized
 * once and referenced by id elsewhere.
 */
package com.draritra.process_flow.val;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonIdentityInfo(generator = ObjectIdGenerators.UUIDGenerator.class)
public interface IOutVal {

  Object value();

  /**
   * Whether fetching the value requires Glide.
   */
  default boolean requiresGlide() {
    return false;
  }

  default String displayValue() {
    if (!hasValue()) {
      return "";
    }
    Object value = value();
    return value == null ? "" : value.toString();
  }

  boolean hasValue();

  void addObserver(InVal observer);

  default Object rawValue() {
    return value();
  }

  default boolean valueResolved() {
    return false;
  }

  /**
   * Flag telling whether the value is encrypted.
   */
  default boolean containsEncrypted() {
    return false;
  }

  default Object encryptedValue() {
    return value();
  }

  default String valueForEncodedQuery() {
    return displayValue();
  }

  default SimpleType hint() {
    return SimpleType.OPAQUE;
  }

  /**
   * The default ignores the argument, so hint() keeps returning OPAQUE unless an implementation
   * overrides both methods.
   */
  default void hint(SimpleType simpleType) {
    return;
  }
}
