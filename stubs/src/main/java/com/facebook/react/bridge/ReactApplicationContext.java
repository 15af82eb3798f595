/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }
}
