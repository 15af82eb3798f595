/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {}
