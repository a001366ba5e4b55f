/*
 * Tags a message as a Unity exception, adding only its type to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityException extends UnityMessageBase {
  public UnityException(String msg) { super(msg); }
}
