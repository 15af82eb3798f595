/*
 * Stand-in for an inverter's BLE side (G3 or G4; a device that cannot be had here), on Robolectric's Bluetooth
 * shadows: it advertises its name to every running LE scan, serves the UART-like service (write and notify
 * characteristics) to a phone that connects, and answers the Modbus RTU frames written to it on the notify
 * characteristic, from a register map it keeps.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class InverterDevice implements AutoCloseable {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Modbus exception codes the stand-in answers with. */
    public static final int ILLEGAL_FUNCTION = 1, ILLEGAL_ADDRESS = 2, ILLEGAL_VALUE = 3;

    /**
     * Answers one frame of a function code: the frame comes CRC-checked and without its CRC, the answer goes
     * without CRC (the stand-in adds it); null sends nothing. Later work adds handlers with {@link #on}.
     */
    public interface FunctionHandler {
        byte[] answer(InverterDevice device, byte[] frame);
    }

    /**
     * The length of a whole frame of another layout, from the bytes that have come (the header's length
     * while the header is not all in).
     */
    public interface Framer {
        int length(byte[] buffer);
    }

    public final String name;
    public final String mac;
    public final int rssi;
    /** Sent as manufacturer-specific data (AD type 0xFF) in the advertisement. */
    public byte[] manufacturerData;
    private final Map<Integer, Integer> registers = new ConcurrentHashMap<>();
    private final Map<Integer, FunctionHandler> functions = new ConcurrentHashMap<>();
    private final Map<Integer, Framer> framers = new ConcurrentHashMap<>();
    private final Map<Integer, FunctionHandler> framed = new ConcurrentHashMap<>();
    private volatile boolean running;
    /** Rejects the phone's MTU request (status GATT_REQUEST_NOT_SUPPORTED), as some devices do. */
    public volatile boolean rejectsMtu;

    public InverterDevice(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.manufacturerData = macBytes(mac);
        functions.put(0x03, InverterDevice::readRegisters);
        functions.put(0x10, InverterDevice::writeRegisters);
    }

    /** Holding register address = value (16 bit). */
    public InverterDevice register(int address, int value) {
        registers.put(address, value & 0xFFFF);
        return this;
    }

    /** The register's value, or null when the device lacks it. */
    public Integer register(int address) {
        return registers.get(address);
    }

    public InverterDevice on(int functionCode, FunctionHandler handler) {
        functions.put(functionCode, handler);
        return this;
    }

    /**
     * Frames of another layout than Modbus RTU (they start with firstByte, e.g. a transfer mark): whole once
     * framer's length is in, handed whole to handler, whose answer goes out as it is (no CRC-16/MODBUS added).
     */
    public InverterDevice frames(int firstByte, Framer framer, FunctionHandler handler) {
        framers.put(firstByte, framer);
        framed.put(firstByte, handler);
        return this;
    }

    /** Makes the device reachable: a remote device of the phone's adapter, advertising every 100 ms. */
    public InverterDevice start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        running = true;
        Thread advertiser = new Thread(() -> {
            while (running) {
                List<BluetoothAdapter.LeScanCallback> scans;
                try {
                    scans = adapter.isEnabled() ? new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()) : List.of();
                } catch (ConcurrentModificationException e) {
                    scans = List.of();
                }
                for (BluetoothAdapter.LeScanCallback scan : scans) scan.onLeScan(device, rssi, advertisement());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "advertiser " + name);
        advertiser.setDaemon(true);
        advertiser.start();
        return this;
    }

    @Override
    public void close() {
        running = false;
    }

    /** Flags, complete local name, manufacturer-specific data. */
    public byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        out.write(manufacturerData.length + 1);
        out.write(0xFF);
        out.write(manufacturerData, 0, manufacturerData.length);
        return out.toByteArray();
    }

    /** A phone opened a GATT client to this device: serve the service, then accept the connection. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), write, notify));
        new Handler(Looper.getMainLooper()).post(gatt::connect);
    }

    /** Sits between the phone's GATT and its callback: takes what the phone writes and notifies the answers. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback phone;
        private final BluetoothGattCharacteristic write;
        private final BluetoothGattCharacteristic notify;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private int mtu = 23;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic write, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.phone = phone;
            this.write = write;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (rejectsMtu) status = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            if (status == BluetoothGatt.GATT_SUCCESS) this.mtu = mtu;
            phone.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] answer = c == write && status == BluetoothGatt.GATT_SUCCESS ? take(c.getValue()) : null;
            phone.onCharacteristicWrite(g, c, status);
            if (answer == null) return;
            int size = Math.max(20, mtu - 3);
            for (int i = 0; i < answer.length; i += size) {
                byte[] packet = Arrays.copyOfRange(answer, i, Math.min(answer.length, i + size));
                notify.setValue(packet);
                phone.onCharacteristicChanged(gatt, notify, packet);
            }
        }

        /** Adds a written packet; when a whole frame is in, its answer with CRC (null: none yet, or none). */
        private synchronized byte[] take(byte[] packet) {
            buffer.write(packet, 0, packet.length);
            byte[] frame = buffer.toByteArray();
            Framer framer = framers.get(frame[0] & 0xFF);
            if (framer != null) {
                if (frame.length < framer.length(frame)) return null;
                buffer.reset();
                return framed.get(frame[0] & 0xFF).answer(InverterDevice.this, frame);
            }
            int length = frameLength(frame);
            if (length < 0) {
                // A function with no fixed layout: the frame is whole when its CRC checks.
                if (!crcOk(frame)) {
                    if (!crcOk(packet)) {
                        if (frame.length > 1024) buffer.reset();
                        return null;
                    }
                    frame = packet;
                }
            } else if (frame.length < length) {
                return null;
            }
            buffer.reset();
            // A frame whose CRC does not check is dropped unanswered, as a Modbus device does.
            if (!crcOk(frame)) return null;
            byte[] answer = answer(Arrays.copyOf(frame, frame.length - 2));
            return answer == null ? null : withCrc(answer);
        }
    }

    /** Length of a frame of a fixed layout (read, write single, write multiple), -1 for other functions. */
    private static int frameLength(byte[] f) {
        if (f.length < 2) return 2;
        switch (f[1] & 0xFF) {
            case 0x03:
            case 0x04:
            case 0x06:
                return 8;
            case 0x10:
                return f.length < 7 ? 7 : 9 + (f[6] & 0xFF);
            default:
                return -1;
        }
    }

    /** A frame too short for its function's fields gets exception 3, as a device answers a malformed request. */
    private byte[] answer(byte[] frame) {
        FunctionHandler handler = functions.get(frame[1] & 0xFF);
        try {
            return handler == null ? exception(frame, ILLEGAL_FUNCTION) : handler.answer(this, frame);
        } catch (IndexOutOfBoundsException e) {
            return exception(frame, ILLEGAL_VALUE);
        }
    }

    public static byte[] exception(byte[] frame, int code) {
        return new byte[] {frame[0], (byte) (frame[1] | 0x80), (byte) code};
    }

    public static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    /** 03: the registers asked for, or exception 2 when the device lacks one of them. */
    private static byte[] readRegisters(InverterDevice device, byte[] frame) {
        int address = u16(frame, 2), count = u16(frame, 4);
        byte[] out = new byte[3 + 2 * count];
        out[0] = frame[0];
        out[1] = frame[1];
        out[2] = (byte) (2 * count);
        for (int i = 0; i < count; i++) {
            Integer value = device.registers.get(address + i);
            if (value == null) return exception(frame, ILLEGAL_ADDRESS);
            out[3 + 2 * i] = (byte) (value >> 8);
            out[4 + 2 * i] = (byte) (int) value;
        }
        return out;
    }

    /** 0x10: stores the values when the device has every register, and echoes address and count. */
    private static byte[] writeRegisters(InverterDevice device, byte[] frame) {
        int address = u16(frame, 2), count = u16(frame, 4);
        for (int i = 0; i < count; i++) {
            if (!device.registers.containsKey(address + i)) return exception(frame, ILLEGAL_ADDRESS);
        }
        for (int i = 0; i < count; i++) device.registers.put(address + i, u16(frame, 7 + 2 * i));
        return Arrays.copyOf(frame, 6);
    }

    /** CRC-16/MODBUS (init 0xFFFF, reflected polynomial 0xA001). */
    public static int crc(byte[] b, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    /** The CRC follows the frame low byte first. */
    public static boolean crcOk(byte[] f) {
        if (f.length < 4) return false;
        int crc = crc(f, f.length - 2);
        return (f[f.length - 2] & 0xFF) == (crc & 0xFF) && (f[f.length - 1] & 0xFF) == crc >> 8;
    }

    public static byte[] withCrc(byte[] frame) {
        byte[] out = Arrays.copyOf(frame, frame.length + 2);
        int crc = crc(frame, frame.length);
        out[frame.length] = (byte) crc;
        out[frame.length + 1] = (byte) (crc >> 8);
        return out;
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }
}
