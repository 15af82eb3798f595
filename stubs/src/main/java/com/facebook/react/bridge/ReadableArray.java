/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  int size();

  boolean isNull(int index);

  String getString(int index);

  int getInt(int index);

  double getDouble(int index);

  boolean getBoolean(int index);

  ReadableMap getMap(int index);

  ReadableArray getArray(int index);

  ReadableType getType(int index);

  ArrayList<Object> toArrayList();
}
