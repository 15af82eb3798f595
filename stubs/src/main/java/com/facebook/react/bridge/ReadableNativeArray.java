/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableNativeArray implements ReadableArray {
  /**
   * React Native's array holds its values natively; this stub keeps them in a Java list that the
   * writable subclass fills.
   */
  protected final ArrayList<Object> values = new ArrayList<>();

  @Override public int size() { return values.size(); }

  @Override public boolean isNull(int index) { return values.get(index) == null; }

  @Override public String getString(int index) { return (String) values.get(index); }

  @Override public int getInt(int index) { return ((Number) values.get(index)).intValue(); }

  @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }

  @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }

  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }

  @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }

  @Override public ReadableType getType(int index) { return Arguments.typeOf(values.get(index)); }

  @Override public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) list.add(Arguments.toJava(value));
    return list;
  }

  @Override public String toString() { return Arguments.toJson(values); }
}
