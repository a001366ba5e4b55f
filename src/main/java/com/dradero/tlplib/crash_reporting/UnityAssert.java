/*
 * Tags a message as a Unity assert, adding only its type to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityAssert extends UnityMessageBase {
  public UnityAssert(String msg) { super(msg); }
}
