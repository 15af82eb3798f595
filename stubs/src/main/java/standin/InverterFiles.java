/*
 * Stand-in for an inverter's file and firmware side (a device that cannot be had here), added to an InverterDevice:
 * the G3 firmware-update frames (mark 47 45: handshake, version query, download, distribute, check), the G4 file
 * functions (41 read, 42 write: file info, then data by offset), the G4 download (43: start, packets, end) and
 * upgrade (44: begin, target and progress queries, USB-stick upgrade). It keeps the files it holds and the firmware
 * it received; an interrupted transfer of the same file can be resumed. It also answers the energy history (45) and
 * the device identification (2B) from the data it is given. Function codes and answer layouts are the ones chosen in
 * ModBusProtocol and BluetoothSource (README, "Values the code does not give").
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class InverterFiles {
    public static final int READ_FILE = 0x41, WRITE_FILE = 0x42, DOWNLOAD = 0x43, UPGRADE = 0x44, ENERGY = 0x45, IDENTIFICATION = 0x2B;
    /** G4 safety header registers (country and region, version). */
    public static final int SAFETY_HEADER = 0xA410;

    /** name -> contents; the index in this map (from 1) is the file code. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Energy history: "type/yyyy-MM-dd" -> that day's energy in 0.01 kWh. */
    public final Map<String, Long> energy = new LinkedHashMap<>();
    /** Device identification objects by id: their text ("1=model;2=version"). */
    public final TreeMap<Integer, String> objects = new TreeMap<>();
    /** G3: the MCU code the version query answers; buffer size the handshake gives. */
    public String mcuCode = "S1";
    public int bufferSize = 256;
    /** Upgrade targets (bit k = target k + 1). */
    public int targets = 0b101;
    /** After this many data frames the device stops answering (a link lost mid-transfer); -1: never. */
    public int answerFrames = -1;

    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private long announced;
    private String crc32 = "";
    private boolean complete;
    private int progress = -1;

    public static InverterFiles install(InverterDevice device) {
        InverterFiles files = new InverterFiles();
        files.files.put("safety", new byte[9 * 0x40 * 2]);
        device.register(SAFETY_HEADER, 0).register(SAFETY_HEADER + 1, 0);
        // G3: 47 45, CRC16, command, length (LE), fields
        device.frames(0x47, b -> b.length < 8 ? 8 : 8 + ((b[6] & 0xFF) | (b[7] & 0xFF) << 8), (d, f) -> files.g3(f));
        device.on(READ_FILE, (d, f) -> files.file(f, false));
        device.on(WRITE_FILE, (d, f) -> files.file(f, true));
        device.on(DOWNLOAD, (d, f) -> files.download(f));
        device.on(UPGRADE, (d, f) -> files.upgrade(f));
        device.on(ENERGY, (d, f) -> files.energy(f));
        device.on(IDENTIFICATION, (d, f) -> files.identification(f));
        return files;
    }

    /** The firmware received so far, in the order of its offsets. */
    public synchronized byte[] firmware() {
        return firmware.toByteArray();
    }

    /** Whether the last transfer was checked whole. */
    public synchronized boolean complete() {
        return complete;
    }

    /** A new transfer: 0, or the resume status when a transfer of the same file was cut off. */
    private int start(long length, String crc, int resumable) {
        boolean resume = !complete && crc.equals(crc32) && firmware.size() > 0 && firmware.size() < length;
        if (resume) return resumable;
        firmware.reset();
        announced = length;
        crc32 = crc;
        complete = false;
        progress = -1;
        return 0;
    }

    /** Data at offset: stored when it follows what came before (or repeats it from a resume point). */
    private boolean data(long offset, byte[] frame, int from, int length) {
        if (answerFrames == 0) return false;
        if (answerFrames > 0) answerFrames--;
        if (offset > firmware.size()) return true;
        byte[] kept = Arrays.copyOf(firmware.toByteArray(), (int) offset);
        firmware.reset();
        firmware.write(kept, 0, kept.length);
        firmware.write(frame, from, length);
        return true;
    }

    // ---- G3: 47 45 CRC16 command length(LE) fields; answers the same way with a status byte first

    private synchronized byte[] g3(byte[] f) {
        int crc = InverterDevice.crc(Arrays.copyOfRange(f, 4, f.length), f.length - 4);
        if ((f[2] & 0xFF) != (crc & 0xFF) || (f[3] & 0xFF) != crc >> 8) return g3Answer(f, 1);
        int command = InverterDevice.u16(f, 4);
        switch (command) {
            case 0x0000:
                return g3Answer(f, 0, 2, 1, bufferSize & 0xFF, bufferSize >> 8);
            case 0x1000: {
                byte[] code = mcuCode.getBytes(StandardCharsets.US_ASCII);
                byte[] fields = new byte[code.length + 1];
                System.arraycopy(code, 0, fields, 1, code.length);
                return g3Answer(f, fields);
            }
            case 0x1100: {
                // project name (20), firmware version (20), size (4, LE), CRC32 (4), type
                long size = le32(f, 48);
                int status = start(size, hex(f, 52, 4), 1);
                return status == 0 ? g3Answer(f, 0) : g3Answer(f, 1, firmware.size() & 0xFF, firmware.size() >> 8 & 0xFF,
                        firmware.size() >> 16 & 0xFF, firmware.size() >>> 24);
            }
            case 0x1200: {
                // CRC32 (4), offset (4, LE), size (4, LE), data: offsets count from the first one
                long offset = le32(f, 12), length = le32(f, 16);
                if (firmware.size() == 0 || base < 0) base = offset;
                return data(offset - base, f, 20, (int) length) ? g3Answer(f, 0) : null;
            }
            case 0x1300:
                complete = firmware.size() == announced && hex(f, 8, 4).equals(crc32);
                base = -1;
                return g3Answer(f, complete ? 0 : 16);
            default:
                return g3Answer(f, 3);
        }
    }

    private long base = -1;

    private static byte[] g3Answer(byte[] request, int... fields) {
        byte[] b = new byte[fields.length];
        for (int i = 0; i < fields.length; i++) b[i] = (byte) fields[i];
        return g3Answer(request, b);
    }

    private static byte[] g3Answer(byte[] request, byte[] fields) {
        byte[] out = new byte[8 + fields.length];
        out[0] = request[0];
        out[1] = request[1];
        out[4] = request[4];
        out[5] = request[5];
        out[6] = (byte) fields.length;
        out[7] = (byte) (fields.length >> 8);
        System.arraycopy(fields, 0, out, 8, fields.length);
        int crc = InverterDevice.crc(Arrays.copyOfRange(out, 4, out.length), out.length - 4);
        out[2] = (byte) crc;
        out[3] = (byte) (crc >> 8);
        return out;
    }

    // ---- G4: 01 function sub-function fields (the Modbus CRC is checked and added by InverterDevice)

    /** 01: file info by name (code, length); 02: read or write at an offset. Offset, count and length in the file's units. */
    private synchronized byte[] file(byte[] f, boolean write) {
        String[] names = files.keySet().toArray(new String[0]);
        if (f[2] == 1) {
            String name = new String(f, 4, f[3] & 0xFF, StandardCharsets.US_ASCII);
            int index = Arrays.asList(names).indexOf(name);
            if (index < 0) return InverterDevice.exception(f, InverterDevice.ILLEGAL_ADDRESS);
            int length = files.get(name).length / unit(name);
            return new byte[] {f[0], f[1], 1, 0, 0, 0, (byte) (index + 1),
                (byte) (length >> 8), (byte) length, (byte) (length >>> 24), (byte) (length >> 16)};
        }
        int code = InverterDevice.u16(f, 3) << 16 | InverterDevice.u16(f, 5);
        String name = code >= 1 && code <= names.length ? names[code - 1] : null;
        byte[] file = files.get(name);
        int offset = InverterDevice.u16(f, 7) * unit(name), count = InverterDevice.u16(f, 9) * unit(name);
        if (file == null || offset + count > file.length) return InverterDevice.exception(f, InverterDevice.ILLEGAL_ADDRESS);
        if (write) {
            System.arraycopy(f, 11, file, offset, count);
            return new byte[] {f[0], f[1], 2};
        }
        byte[] out = new byte[3 + count];
        out[0] = f[0];
        out[1] = f[1];
        out[2] = 2;
        System.arraycopy(file, offset, out, 3, count);
        return out;
    }

    /** Bytes in one unit of a file: an event (4 words), an IV-scan word, else a byte. */
    private static int unit(String name) {
        return "event".equals(name) ? 8 : "ivscan".equals(name) ? 2 : 1;
    }

    /** 01 start (name 30, length 4, CRC32 4), 02 packet (CRC32, offset 4, size 2, data), 03 end (CRC32, 55AA). */
    private synchronized byte[] download(byte[] f) {
        switch (f[2]) {
            case 1: {
                long length = g4u32(f, 33);
                int status = start(length, hex(f, 37, 4), 6);
                int at = firmware.size();
                return status == 0 ? new byte[] {f[0], f[1], 1, 0}
                        : new byte[] {f[0], f[1], 1, (byte) status, (byte) (at >> 8), (byte) at, (byte) (at >>> 24), (byte) (at >> 16)};
            }
            case 2:
                return data(g4u32(f, 7), f, 13, InverterDevice.u16(f, 11)) ? new byte[] {f[0], f[1], 2, 0} : null;
            case 3:
                complete = firmware.size() == announced && hex(f, 3, 4).equals(crc32);
                return new byte[] {f[0], f[1], 3, (byte) (complete ? 0 : 16)};
            default:
                return InverterDevice.exception(f, InverterDevice.ILLEGAL_FUNCTION);
        }
    }

    /**
     * 01 begin the upgrade (of what was received; with nothing received, from the USB stick), 07 begin the USB-stick
     * upgrade; 02 00 the targets, 02 01 t and 06 01 file chip: the progress, which moves on by half at each query once
     * an upgrade began.
     */
    private synchronized byte[] upgrade(byte[] f) {
        switch (f[2]) {
            case 1:
                if (!complete && firmware.size() > 0) return InverterDevice.exception(f, InverterDevice.ILLEGAL_ADDRESS);
                progress = 0;
                return new byte[] {f[0], f[1], 1};
            case 7:
                progress = 0;
                return new byte[] {f[0], f[1], 7};
            case 2:
                return f[3] == 0 ? new byte[] {f[0], f[1], 2, (byte) (targets >> 8), (byte) targets}
                        : new byte[] {f[0], f[1], 2, (byte) step()};
            case 6:
                return new byte[] {f[0], f[1], 6, f[3], f[4], f[5], (byte) step()};
            default:
                return InverterDevice.exception(f, InverterDevice.ILLEGAL_FUNCTION);
        }
    }

    /**
     * 45: year (2 bytes), month, day, time choice (1: the days of the month, else the months of the year), type: one U32
     * a day or month (low word first), the sum of the energy held for it.
     */
    private synchronized byte[] energy(byte[] f) {
        int year = InverterDevice.u16(f, 2), month = f[4], type = f[7];
        boolean days = f[6] == 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(f, 0, 2);
        for (int i = 1; i <= (days ? 31 : 12); i++) {
            String prefix = days ? String.format("%d/%04d-%02d-%02d", type, year, month, i) : String.format("%d/%04d-%02d-", type, year, i);
            long sum = energy.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).mapToLong(Map.Entry::getValue).sum();
            out.write(new byte[] {(byte) (sum >> 8), (byte) sum, (byte) (sum >> 24), (byte) (sum >> 16)}, 0, 4);
        }
        return out.toByteArray();
    }

    /** 2B 0E 04 id: that object, and the next id the device holds (more follows FF), or 00 00 after the last. */
    private synchronized byte[] identification(byte[] f) {
        String text = objects.get(f[4] & 0xFF);
        if (f[2] != 0x0E || text == null) return InverterDevice.exception(f, InverterDevice.ILLEGAL_ADDRESS);
        byte[] value = text.getBytes(StandardCharsets.US_ASCII);
        Integer next = objects.higherKey(f[4] & 0xFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {f[0], f[1], 0x0E, f[3], (byte) 0x83, (byte) (next == null ? 0 : 0xFF), (byte) (next == null ? 0 : next),
            1, f[4], (byte) value.length}, 0, 10);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private int step() {
        if (progress < 0) return 0;
        int now = progress;
        progress = Math.min(100, progress + 50);
        return now;
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    /** A G4 32-bit value: low word first, each word high byte first. */
    private static long g4u32(byte[] b, int at) {
        return (long) InverterDevice.u16(b, at + 2) << 16 | InverterDevice.u16(b, at);
    }

    private static String hex(byte[] b, int at, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = at; i < at + length; i++) s.append(String.format("%02X", b[i] & 0xFF));
        return s.toString();
    }
}
