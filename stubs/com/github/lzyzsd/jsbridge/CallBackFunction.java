// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry here serves: the
// answer to a handler call across the bridge.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
  void onCallBack(String data);
}
