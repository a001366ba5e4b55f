/*
 * Tags a message of unknown Unity kind, adding only its type to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityUnknown extends UnityMessageBase {
  public UnityUnknown(String msg) { super(msg); }
}
