/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReadableNativeMap implements ReadableMap {
  protected final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return values.containsKey(name); }

  /**
   * A missing key gives null here, and getInt, getDouble and getBoolean throw
   * NullPointerException; React Native throws NoSuchKeyException.
   */
  @Override public String getString(String name) { return (String) values.get(name); }

  @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }

  @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }

  @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }

  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }

  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }

  @Override public ReadableType getType(String name) { return Arguments.typeOf(values.get(name)); }

  @Override public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (String key : values.keySet()) map.put(key, Arguments.toJava(values.get(key)));
    return map;
  }

  @Override public String toString() { return Arguments.toJson(values); }
}
