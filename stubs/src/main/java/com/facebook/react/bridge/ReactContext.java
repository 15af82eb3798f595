/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.ArrayList;
import java.util.List;

/** Records every event sent to JS, in order, and hands each to the listener the host sets. */
public class ReactContext extends ContextWrapper {
  public interface EventListener {
    void onEvent(String eventName, Object data);
  }

  public final List<Object[]> emittedEvents = new ArrayList<>();
  private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
  private Activity currentActivity;
  private EventListener eventListener;

  public ReactContext(Context base) {
    super(base);
  }

  public void setEventListener(EventListener listener) {
    eventListener = listener;
  }

  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
    synchronized (emittedEvents) {
      emittedEvents.add(new Object[] {eventName, data});
    }
    if (eventListener != null) eventListener.onEvent(eventName, data);
  };

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    // Returns the one event recorder whatever interface is asked for, unlike React Native, which
    // gives a proxy for the requested module.
    return (T) emitter;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    // Only records the activity; React Native also notifies its lifecycle listeners here.
    currentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
    if (currentActivity == null) return false;
    currentActivity.startActivityForResult(intent, code, bundle);
    return true;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : new ArrayList<>(activityEventListeners)) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
