/*
 * Tags a message as a Unity log entry, adding only its type to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityLog extends UnityMessageBase {
  public UnityLog(String msg) { super(msg); }
}
