/*
 * Stand-in for a G4 inverter's named files (a device that cannot be had here): the file functions read (0x41)
 * and write (0x42) of InverterDevice, in the layout ModBusProtocol and RWFile use (README "Values the code
 * does not give"). Sub-function 01 names a file ("01 len ascii") and answers its code (4 bytes) and length
 * (low word, then high word); 02 reads or writes bytes at an offset ("02 code offset count [data]"). A file of
 * records (the event history, 8 bytes an event) counts its length, offsets and counts in records.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class G4Files {
    private final List<String> names = new ArrayList<>();
    private final List<byte[]> contents = new ArrayList<>();
    private final List<Integer> units = new ArrayList<>();

    /** A file the device holds: its code is its index + 1. */
    public G4Files file(String name, byte[] content) {
        return file(name, content, 1);
    }

    /** A file of records of [unit] bytes. */
    public G4Files file(String name, byte[] content, int unit) {
        names.add(name);
        contents.add(content);
        units.add(unit);
        return this;
    }

    public byte[] file(String name) {
        return contents.get(names.indexOf(name));
    }

    /** Answers the file functions on the device. */
    public InverterDevice serve(InverterDevice device) {
        return device.on(0x41, this::answer).on(0x42, this::answer);
    }

    private byte[] answer(InverterDevice device, byte[] frame) {
        if (frame[2] == 1) {
            int index = names.indexOf(new String(frame, 4, frame[3] & 0xFF, StandardCharsets.US_ASCII));
            int length = index < 0 ? 0 : contents.get(index).length / units.get(index);
            return new byte[] {frame[0], frame[1], 0, 0, 0, (byte) (index + 1),
                (byte) (length >> 8), (byte) length, (byte) (length >>> 24), (byte) (length >> 16)};
        }
        int index = ((frame[3] & 0xFF) << 24 | (frame[4] & 0xFF) << 16 | InverterDevice.u16(frame, 5)) - 1;
        if (index < 0 || index >= names.size()) return InverterDevice.exception(frame, InverterDevice.ILLEGAL_ADDRESS);
        int offset = InverterDevice.u16(frame, 7) * units.get(index), count = InverterDevice.u16(frame, 9) * units.get(index);
        byte[] content = contents.get(index);
        if ((frame[1] & 0xFF) == 0x42) {
            if (content.length < offset + count) contents.set(index, content = Arrays.copyOf(content, offset + count));
            System.arraycopy(frame, 11, content, offset, count);
            return Arrays.copyOf(frame, 11);
        }
        byte[] out = Arrays.copyOf(new byte[] {frame[0], frame[1]}, 2 + count);
        System.arraycopy(content, offset, out, 2, Math.max(0, Math.min(count, content.length - offset)));
        return out;
    }
}
