/* Stand-in for the FastBle library (package vendored by the app, served by no reachable registry): only the members this project calls, on Android's BLE API. */
package com.evsavo.monitor_app_bluetooth.fastble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleMtuChangedCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleNotifyCallback;
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleWriteCallback;
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice;
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException;
import com.evsavo.monitor_app_bluetooth.fastble.exception.ConnectException;
import com.evsavo.monitor_app_bluetooth.fastble.exception.OtherException;
import com.evsavo.monitor_app_bluetooth.fastble.exception.TimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One GATT link: connects (services discovered = connected), then sets the MTU, enables notifications
 * and writes, each with a time-out. Every callback to the caller runs on the main looper.
 */
public class BleBluetooth {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface Listener {
        void onLinkUp(BleBluetooth link);

        void onLinkDown(BleBluetooth link);
    }

    private final BleDevice device;
    private final Handler handler;
    private final Listener listener;
    private final int operateTimeout;
    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;
    private BleMtuChangedCallback mtuCallback;
    private BleNotifyCallback pendingNotify;
    private final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private volatile boolean connected;
    private volatile boolean activeDisconnect;
    private volatile int mtu = 23;
    private Write write;

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            BluetoothGatt g = gatt;
            gatt = null;
            if (g != null) {
                g.disconnect();
                g.close();
            }
            BleGattCallback cb = gattCallback;
            gattCallback = null;
            if (cb != null) cb.onConnectFail(device, new TimeoutException());
        }
    };

    private final Runnable mtuTimeout = () -> {
        BleMtuChangedCallback cb = mtuCallback;
        mtuCallback = null;
        if (cb != null) cb.onSetMTUFailure(new TimeoutException());
    };

    private final Runnable notifyTimeout = () -> {
        BleNotifyCallback cb = pendingNotify;
        pendingNotify = null;
        if (cb != null) cb.onNotifyFailure(new TimeoutException());
    };

    /** The packets of one write, sent one after the other as each is acknowledged. */
    private final class Write implements Runnable {
        final BluetoothGattCharacteristic characteristic;
        final byte[][] packets;
        final BleWriteCallback callback;
        int next;

        Write(BluetoothGattCharacteristic characteristic, byte[][] packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }

        void send() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, operateTimeout);
            characteristic.setValue(packets[next]);
            if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
                fail(new OtherException("gatt writeCharacteristic fail"));
            }
        }

        void written(int status) {
            if (write != this) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new OtherException("gatt write status " + status));
                return;
            }
            final int current = ++next;
            final byte[] just = packets[current - 1];
            handler.post(() -> callback.onWriteSuccess(current, packets.length, just));
            if (current < packets.length) {
                send();
            } else {
                handler.removeCallbacks(this);
                write = null;
            }
        }

        void fail(BleException e) {
            handler.removeCallbacks(this);
            if (write == this) write = null;
            handler.post(() -> callback.onWriteFailure(e));
        }

        @Override
        public void run() { fail(new TimeoutException()); }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt = g;
                handler.post(() -> {
                    if (gatt != null) gatt.discoverServices();
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeCallbacks(connectTimeout);
                boolean wasConnected = connected;
                connected = false;
                g.close();
                final BleGattCallback cb = gattCallback;
                gattCallback = null;
                listener.onLinkDown(BleBluetooth.this);
                if (cb == null) return;
                if (wasConnected) {
                    handler.post(() -> cb.onDisConnected(activeDisconnect, device, g, status));
                } else {
                    handler.post(() -> cb.onConnectFail(device, new ConnectException(g, status)));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.removeCallbacks(connectTimeout);
            final BleGattCallback cb = gattCallback;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                listener.onLinkUp(BleBluetooth.this);
                if (cb != null) handler.post(() -> cb.onConnectSuccess(device, g, status));
            } else {
                gattCallback = null;
                g.disconnect();
                g.close();
                listener.onLinkDown(BleBluetooth.this);
                if (cb != null) handler.post(() -> cb.onConnectFail(device, new ConnectException(g, status)));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.removeCallbacks(mtuTimeout);
            final BleMtuChangedCallback cb = mtuCallback;
            mtuCallback = null;
            if (cb == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
                handler.post(() -> cb.onMtuChanged(newMtu));
            } else {
                handler.post(() -> cb.onSetMTUFailure(new OtherException("gatt mtu status " + status)));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.removeCallbacks(notifyTimeout);
            final BleNotifyCallback cb = pendingNotify;
            pendingNotify = null;
            if (cb == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(cb::onNotifySuccess);
            } else {
                handler.post(() -> cb.onNotifyFailure(new OtherException("gatt descriptor write status " + status)));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            Write w = write;
            if (w != null) w.written(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final BleNotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
            final byte[] data = value.clone();
            if (cb != null) handler.post(() -> cb.onCharacteristicChanged(data));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Android before 13 calls only this form.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };

    public BleBluetooth(BleDevice device, Handler handler, Listener listener, int operateTimeout) {
        this.device = device;
        this.handler = handler;
        this.listener = listener;
        this.operateTimeout = operateTimeout;
    }

    public BleDevice getDevice() { return device; }

    public BluetoothGatt getBluetoothGatt() { return gatt; }

    public boolean isConnected() { return connected; }

    public BluetoothGatt connect(Context context, BleGattCallback cb, long connectOverTime) {
        gattCallback = cb;
        if (cb != null) cb.onStartConnect();
        handler.postDelayed(connectTimeout, connectOverTime);
        gatt = device.getDevice().connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        return gatt;
    }

    public void setMtu(int requiredMtu, BleMtuChangedCallback cb) {
        mtuCallback = cb;
        handler.removeCallbacks(mtuTimeout);
        handler.postDelayed(mtuTimeout, operateTimeout);
        if (gatt == null || !gatt.requestMtu(requiredMtu)) {
            handler.removeCallbacks(mtuTimeout);
            mtuCallback = null;
            handler.post(() -> cb.onSetMTUFailure(new OtherException("gatt requestMtu fail")));
        }
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    public void enableNotify(String serviceUuid, String notifyUuid, BleNotifyCallback cb) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, notifyUuid);
        if (c == null || !gatt.setCharacteristicNotification(c, true)) {
            handler.post(() -> cb.onNotifyFailure(new OtherException("this characteristic not support notify!")));
            return;
        }
        notifyCallbacks.put(c.getUuid(), cb);
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            handler.post(cb::onNotifySuccess);
            return;
        }
        pendingNotify = cb;
        handler.postDelayed(notifyTimeout, operateTimeout);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            handler.removeCallbacks(notifyTimeout);
            pendingNotify = null;
            handler.post(() -> cb.onNotifyFailure(new OtherException("gatt writeDescriptor fail")));
        }
    }

    /** Writes data in packets of at most MTU - 3 bytes. */
    public void write(String serviceUuid, String writeUuid, byte[] data, BleWriteCallback cb) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, writeUuid);
        if (c == null || data == null || data.length == 0) {
            handler.post(() -> cb.onWriteFailure(new OtherException("this characteristic not support write!")));
            return;
        }
        // Packet size follows the negotiated MTU (at least 20 bytes), so with the default MTU of
        // 23 a 50-byte write goes out as 20 + 20 + 10; FastBle's split write instead uses a fixed
        // default of 20 bytes unless the caller sets another split size.
        int size = Math.max(20, mtu - 3);
        byte[][] packets = new byte[(data.length + size - 1) / size][];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
        }
        write = new Write(c, packets, cb);
        write.send();
    }

    public void disconnect() {
        activeDisconnect = true;
        if (gatt != null) gatt.disconnect();
    }

    public void destroy() {
        // This stub only asks the stack to disconnect, whereas FastBle's destroy also refreshes
        // the device cache, closes the GATT and clears the handler's pending messages.
        disconnect();
    }
}
