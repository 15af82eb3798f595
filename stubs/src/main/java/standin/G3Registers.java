/*
 * Stand-in for a G3 inverter's register table (a device that cannot be had here): the registers the G3 pages
 * read and write, at the addresses of RegisterAddress (those found in the code and those chosen, README
 * "Values the code does not give"), with a starting state. InverterDevice answers reads and stores writes.
 */
package standin;

public final class G3Registers {
    private G3Registers() {
    }

    /** [from, to) ranges the G3 pages touch. */
    private static final int[][] RANGES = {
        {0x0040, 0x0080}, {0x0400, 0x0A40}, {0x1000, 0x1334}, {0x1340, 0x1520}, {0x2000, 0x2214},
        {0x5000, 0x5500}, {0x6000, 0x61C0}, {0x9020, 0x9140}, {0xA040, 0xA0C0},
    };

    /** Blocks that start with four mask registers (bit k = register base + k). */
    private static final int[] MASKED = {
        0x0040, 0x0400, 0x0440, 0x0480, 0x0500, 0x0580, 0x0600, 0x0640, 0x0680, 0x06C0, 0x0700, 0x0740, 0x0780,
        0x07C0, 0x1000, 0x1040, 0x1080, 0x10C0, 0x1100, 0x1140, 0x1200, 0x1280, 0x12C0, 0x1300, 0x1340, 0x1380,
        0x13C0, 0x1400, 0x1440, 0x2000, 0x2040, 0x2080, 0x2100, 0x2200, 0x6000, 0x6080, 0x6100, 0x6140, 0x6180,
        0x9040, 0x9080, 0x90C0,
    };

    /** Fills the device: each register holds its offset in its 0x40 block, masks enable every field. */
    public static InverterDevice fill(InverterDevice device) {
        for (int[] range : RANGES) {
            for (int a = range[0]; a < range[1]; a++) device.register(a, a & 0x3F);
        }
        for (int base : MASKED) {
            for (int k = 0; k < 4; k++) device.register(base + k, 0xFFFF);
        }
        // the safety region: plain values
        for (int a = 0x0800; a < 0x0A40; a++) device.register(a, 100 + (a & 0x3F));
        // system information 2: model and serial numbers as text
        for (int a = 0x0445; a < 0x0477; a++) device.register(a, 0x4733);
        // serial number "SQ2A1B..." (model Q21), Serial_Number7 empty
        device.register(0x0445, 0x5351).register(0x0446, 0x3241).register(0x0447, 0x3142).register(0x044B, 0);
        // the serial number the near-field updateSnNum writes (10 registers), empty
        for (int a = 0x8020; a < 0x802A; a++) device.register(a, 0);
        // the realtime read 0x0404: fault word 1 has events 1 and 3
        for (int a = 0x0405; a <= 0x0416; a++) device.register(a, 0);
        for (int a = 0x0432; a <= 0x043D; a++) device.register(a, 0);
        device.register(0x0405, 0x0005);
        // the DC-DC fault words (the page's 8, then the near-field read's 2): word 1 has events 601 and 602
        for (int a = 0x5200; a < 0x520A; a++) device.register(a, 0);
        device.register(0x5200, 0x0006);
        // event history: event 3 at 24-12-12 14:30:45; DC-DC event 2 (the DC-DC page's 601)
        history(device, 0x1480, 3);
        history(device, 0x5180, 2);
        // country 12, safety 5, version 16
        device.register(0x2004, 0x0C05).register(0x2005, 0x0010).register(0x2006, 0);
        // clock 24-12-17 14:30:00, first power-on, parallel control, CT rate, hard reflux, PV branch
        int[] time = {24, 12, 17, 14, 30, 0};
        for (int i = 0; i < 6; i++) device.register(0x1204 + i, time[i]);
        device.register(0x120A, 1).register(0x120B, 0).register(0x120C, 1).register(0x120D, 1);
        device.register(0x1223, 1).register(0x1224, 150).register(0x122C, 125);
        // total generation 100000 x 0.1 kWh at registers 18-19 of its block
        device.register(0x2212, 0x0001).register(0x2213, 0x86A0);
        // ODM text over two blocks
        String odm = "ODM-G3-STANDIN";
        for (int a = 0x2180; a < 0x2200; a++) device.register(a, 0);
        for (int i = 0; i < odm.length(); i += 2) {
            int hi = odm.charAt(i), lo = i + 1 < odm.length() ? odm.charAt(i + 1) : 0;
            device.register(0x2180 + i / 2, hi << 8 | lo);
        }
        // DC-DC model text, upgrade state, EMS period word
        device.register(0x5000, 0x4443).register(0x5001, 0x4443).register(0x5002, 0x3031);
        device.register(0x203F, 0x0164).register(0x2046, 0x0102).register(0x2047, 0x0001).register(0x2048, 0);
        device.register(0x125C, 0x0005);
        return device;
    }

    /** Ten events of four registers from base: id, year/month, day/hour, minute/second. */
    private static void history(InverterDevice device, int base, int id) {
        for (int a = base; a < base + 0x28; a++) device.register(a, 0);
        device.register(base, id).register(base + 1, 0x180C).register(base + 2, 0x0C0E).register(base + 3, 0x1E2D);
    }
}
