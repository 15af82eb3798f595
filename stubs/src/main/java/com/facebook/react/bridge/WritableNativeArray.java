/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
  @Override public void pushNull() { values.add(null); }

  @Override public void pushString(String value) { values.add(value); }

  @Override public void pushInt(int value) { values.add(value); }

  @Override public void pushDouble(double value) { values.add(value); }

  @Override public void pushBoolean(boolean value) { values.add(value); }

  @Override public void pushMap(ReadableMap value) { values.add(value); }

  @Override public void pushArray(ReadableArray value) { values.add(value); }
}
