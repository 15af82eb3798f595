/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean;

public class SyntheticMarker {}
