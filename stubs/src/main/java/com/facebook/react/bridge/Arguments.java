/* Stand-in for the React Native bridge (react-android), which does not run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  /** Lists become arrays and maps become maps, at every depth, as in React Native. */
  public static WritableNativeArray makeNativeArray(List<?> objects) {
    WritableNativeArray array = new WritableNativeArray();
    if (objects != null) for (Object value : objects) array.values.add(fromJava(value));
    return array;
  }

  public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
    WritableNativeMap map = new WritableNativeMap();
    if (objects != null) for (Map.Entry<String, Object> e : objects.entrySet()) map.values.put(e.getKey(), fromJava(e.getValue()));
    return map;
  }

  @SuppressWarnings("unchecked")
  private static Object fromJava(Object value) {
    if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
    if (value instanceof List) return makeNativeArray((List<?>) value);
    if (value instanceof Object[]) return makeNativeArray(java.util.Arrays.asList((Object[]) value));
    // Any other value is stored unchanged; React Native instead turns Float, Long, Short and Byte
    // into doubles and throws on types it cannot carry.
    return value;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof ReadableMap) return ReadableType.Map;
    if (value instanceof ReadableArray) return ReadableType.Array;
    // Any non-null value that is not a boolean, number, map or array reports as String.
    return ReadableType.String;
  }

  static String toJson(Object value) {
    if (value instanceof ReadableNativeMap) return toJson(((ReadableNativeMap) value).values);
    if (value instanceof ReadableNativeArray) return toJson(((ReadableNativeArray) value).values);
    StringBuilder out = new StringBuilder();
    if (value instanceof Map) {
      out.append('{');
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        if (out.length() > 1) out.append(',');
        out.append(org.json.JSONObject.quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
      }
      return out.append('}').toString();
    }
    if (value instanceof Collection) {
      out.append('[');
      for (Object item : (Collection<?>) value) {
        if (out.length() > 1) out.append(',');
        out.append(toJson(item));
      }
      return out.append(']').toString();
    }
    if (value instanceof String) return org.json.JSONObject.quote((String) value);
    return String.valueOf(value);
  }
}
