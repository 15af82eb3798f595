/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import com.evsavo.monitor_app_bluetooth.fastble.bluetooth.BleBluetooth;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleMtuChangedCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleNotifyCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleScanCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleWriteCallback;
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice;
import com.evsavo.monitor_app_bluetooth.fastble.exception.OtherException;
import com.evsavo.monitor_app_bluetooth.fastble.scan.BleScanRuleConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Scans, connects and keeps the connected links by MAC; callbacks run on the main looper. */
public class BleManager implements BleBluetooth.Listener {
    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private boolean log;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private final Map<String, BleBluetooth> links = new ConcurrentHashMap<>();
    private BluetoothAdapter.LeScanCallback leScan;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() { return INSTANCE; }

    /** Takes the context and the adapter; a second call starts afresh (links and scan forgotten). */
    public void init(Context context) {
        // A second init here clears the links and any scan, unlike FastBle, whose init does
        // nothing once it holds a context.
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = new Handler(Looper.getMainLooper());
        links.clear();
        leScan = null;
        scanCallback = null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public int getOperateTimeout() { return operateTimeout; }

    public BluetoothAdapter getBluetoothAdapter() { return adapter; }

    public void initScanRule(BleScanRuleConfig config) { scanRule = config; }

    public void scan(final BleScanCallback callback) {
        cancelScan();
        if (adapter == null || !adapter.isEnabled()) {
            // With Bluetooth off, this stub posts onScanStarted(false) to the main looper, whereas
            // FastBle calls it before scan returns.
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        synchronized (scanResults) {
            scanResults.clear();
        }
        scanCallback = callback;
        final boolean filter = scanRule.isAutoRepeatFilter();
        leScan = (device, rssi, scanRecord) -> {
            final BleDevice found = new BleDevice(device, rssi, scanRecord, SystemClock.elapsedRealtimeNanos());
            handler.post(() -> {
                if (scanCallback != callback) return;
                synchronized (scanResults) {
                    boolean seen = false;
                    for (BleDevice d : scanResults) seen |= d.getMac().equals(found.getMac());
                    if (seen && filter) return;
                    if (!seen) scanResults.add(found);
                }
                callback.onScanning(found);
            });
        };
        boolean started = adapter.startLeScan(leScan);
        if (log) Log.i(TAG, "scan started " + started);
        handler.post(() -> callback.onScanStarted(started));
        if (!started) {
            leScan = null;
            scanCallback = null;
        } else if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    public void cancelScan() {
        if (handler != null) handler.removeCallbacks(scanTimeout);
        if (leScan == null) return;
        adapter.stopLeScan(leScan);
        leScan = null;
        final BleScanCallback callback = scanCallback;
        scanCallback = null;
        final List<BleDevice> result;
        synchronized (scanResults) {
            result = new ArrayList<>(scanResults);
        }
        handler.post(() -> callback.onScanFinished(result));
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // This stub connects without checking that Bluetooth is on, unlike FastBle, which in that
        // case calls onConnectFail with "Bluetooth not enable!" and returns null.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        BleBluetooth link = new BleBluetooth(new BleDevice(device, 0, null, 0), handler, this, operateTimeout);
        if (log) Log.i(TAG, "connect " + mac);
        return link.connect(context, callback, connectOverTime);
    }

    private BleBluetooth link(BleDevice device) {
        return device == null || device.getMac() == null ? null : links.get(device.getMac());
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        BleBluetooth link = link(device);
        if (link == null) {
            // This stub posts the not-connected failure to the main looper, whereas FastBle calls
            // the callback before the method returns; notify and write below behave the same way.
            handler.post(() -> callback.onSetMTUFailure(new OtherException("This device not connect!")));
        } else {
            link.setMtu(mtu, callback);
        }
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        BleBluetooth link = link(device);
        if (link == null) {
            handler.post(() -> callback.onNotifyFailure(new OtherException("This device not connect!")));
        } else {
            link.enableNotify(serviceUuid, notifyUuid, callback);
        }
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        BleBluetooth link = link(device);
        if (link == null) {
            handler.post(() -> callback.onWriteFailure(new OtherException("This device not connect!")));
        } else {
            link.write(serviceUuid, writeUuid, data, callback);
        }
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        BleBluetooth link = link(device);
        return link == null ? null : link.getBluetoothGatt();
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (BleBluetooth link : links.values()) if (link.isConnected()) devices.add(link.getDevice());
        return devices;
    }

    public boolean isConnected(String mac) {
        BleBluetooth link = mac == null ? null : links.get(mac);
        return link != null && link.isConnected();
    }

    public void disconnectAllDevice() {
        for (BleBluetooth link : new ArrayList<>(links.values())) link.disconnect();
    }

    @Override
    public void onLinkUp(BleBluetooth link) {
        BleBluetooth old = links.put(link.getDevice().getMac(), link);
        if (old != null && old != link) old.disconnect();
    }

    @Override
    public void onLinkDown(BleBluetooth link) {
        links.remove(link.getDevice().getMac(), link);
    }
}
