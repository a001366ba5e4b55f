/*
 * Tags a message as a Unity warning, adding only its type to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityWarning extends UnityMessageBase {
  public UnityWarning(String msg) { super(msg); }
}
