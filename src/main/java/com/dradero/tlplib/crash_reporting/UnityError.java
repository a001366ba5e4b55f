/*
 * Tags a message as a Unity error, adding only its type to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityError extends UnityMessageBase {
  public UnityError(String msg) { super(msg); }
}
