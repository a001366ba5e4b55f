// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry here serves: a
// Java handler that the page calls by name through the bridge.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
  void handler(String data, CallBackFunction function);
}
