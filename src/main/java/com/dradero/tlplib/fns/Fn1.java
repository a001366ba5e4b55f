/*
 * Supplies a value on demand; BannerBase uses it to create its view.
 */
package com.dradero.tlplib.fns;

/** A function of no arguments that gives a T. */
public interface Fn1<T> {
  T run();
}
