/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putNull(String key);

  void putString(String key, String value);

  void putInt(String key, int value);

  void putDouble(String key, double value);

  void putBoolean(String key, boolean value);

  void putMap(String key, ReadableMap value);

  void putArray(String key, ReadableArray value);
}
