/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** React Native calls it on each module when it tears the instance down (a reload or destroy). */
  default void invalidate() {}
}
