/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.scan;

/** How long a scan runs (0: until cancelled) and whether a device is reported only once per scan. */
public class BleScanRuleConfig {
    private long scanTimeOut = 10000;
    private boolean autoRepeatFilter = false;

    public long getScanTimeOut() { return scanTimeOut; }

    public boolean isAutoRepeatFilter() { return autoRepeatFilter; }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public Builder setAutoRepeatFilter(boolean filter) {
            config.autoRepeatFilter = filter;
            return this;
        }

        public BleScanRuleConfig build() { return config; }
    }
}
