/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushNull();

  void pushString(String value);

  void pushInt(int value);

  void pushDouble(double value);

  void pushBoolean(boolean value);

  void pushMap(ReadableMap value);

  void pushArray(ReadableArray value);
}
