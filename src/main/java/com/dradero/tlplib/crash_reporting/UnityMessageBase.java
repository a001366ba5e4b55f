/*
 * Base class for Unity log messages reported as exceptions.
 */
package com.dradero.tlplib.crash_reporting;

/**
 * A message logged by Unity, as a Throwable that a crash reporter takes as a non-fatal report; the
 * subclass names the Unity log type.
 */
public abstract class UnityMessageBase extends Exception {
  /**
   * Keeps only the message, with no cause attached.
   */
  public UnityMessageBase(String msg) { super(msg); }
}
