/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  int getInt(String name);

  double getDouble(String name);

  boolean getBoolean(String name);

  ReadableMap getMap(String name);

  ReadableArray getArray(String name);

  ReadableType getType(String name);

  HashMap<String, Object> toHashMap();
}
