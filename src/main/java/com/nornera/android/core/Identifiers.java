package com.nornera.android.core;

/**
 * This class holds identifier strings that are used in the library.
 */
public class Identifiers {

  /**
   * Shared identifier strings. Any code that matches on them must use these constants unchanged.
   */
  public static final String primaryAction = "com.nornera.android.9YYWSTGWKXE6QF8UUAYJ";
  public static final String secondaryAction = "com.nornera.android.O4B3O4NJHA6745W3VSFO";

}
