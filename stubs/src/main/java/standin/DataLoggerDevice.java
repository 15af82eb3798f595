/*
 * Stand-in for a data-logger stick (a device): the TCP command service of its own Wi-Fi access point, on loopback,
 * and its BLE parameter frames (on the BLE stand-in of InverterDevice, through Robolectric's Bluetooth shadows).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 at a free port for the framed AT commands a phone sends once it is on the
 * logger's access point. A frame is hex bytes: A5, seed (as many random bytes as the body), device
 * type 10 45, 00 00, the SN as a number (big-endian, whole bytes), the body (version 01, flags 00 00,
 * three zero words, then the command text), the byte sum of everything between A5 and it, 15. The
 * logger answers in one frame of the same layout, or not at all for the restart AT+Z.
 *
 * <p>It knows one network around it ({@code ssid}, {@code password}): told to join that network with
 * the right key, it reports a DHCP address from the fourth AT+WANN poll on; with any other settings
 * it keeps reporting 0.0.0.0.
 *
 * <p>Over BLE ({@link #bluetooth}) it answers parameter frames: 01, command 00 01 (read) or 00 02 (write), the
 * number of parameters, then each parameter's id (2 bytes) and, for a write, its value's byte count and value;
 * CRC-16/MODBUS. The answer has the same layout and carries each parameter it has, with its value.
 */
public class DataLoggerDevice implements AutoCloseable {
  private static final int POLLS_BEFORE_ADDRESS = 3;
  private static final byte[] BODY_HEAD = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  private final SecureRandom random = new SecureRandom();
  private final ServerSocket server;
  private final byte[] sn;
  private final String ssid;
  private final String password;
  private final String ip;
  /** Answers AT+YZNETCHECK with +ok (LPT) or +ERR (LPB). */
  public volatile boolean lpt = true;
  /** Takes the one-step AT+IGCPW; without it the phone falls back to other commands. */
  public volatile boolean csa = true;
  public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
  private InverterDevice ble;
  private String stationSsid;
  private String stationKey;
  private int polls;
  public volatile String joinedSsid;
  /** Parameter id (4 hex digits) = value as hex, as the BLE frames carry it. */
  public final Map<String, String> params = new ConcurrentHashMap<>();

  public DataLoggerDevice(String sn, String ssid, String password, String ip) throws Exception {
    this.sn = snBytes(sn);
    this.ssid = ssid;
    this.password = password;
    this.ip = ip;
    params.put("0001", hex(sn.getBytes(StandardCharsets.UTF_8)));
    params.put("0002", hex("BLE-LOGGER".getBytes(StandardCharsets.US_ASCII)));
    params.put("0003", hex("V1.0.0".getBytes(StandardCharsets.US_ASCII)));
    params.put("0005", "0001");
    params.put("0006", "0000");
    server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this::serve, "logger-ap");
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  private void serve() {
    try {
      while (true) {
        Socket socket = server.accept();
        Thread thread = new Thread(() -> connection(socket), "logger-ap-link");
        thread.setDaemon(true);
        thread.start();
      }
    } catch (Exception closed) {
      // server closed
    }
  }

  private void connection(Socket socket) {
    try (Socket s = socket) {
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      ByteArrayOutputStream pending = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) > 0) {
        pending.write(buffer, 0, n);
        String command = commandOf(pending.toByteArray());
        if (command == null) continue;
        pending.reset();
        commands.add(command);
        String answer = answer(command);
        if (answer == null) return; // restarting: the link drops
        out.write(frame(answer));
        out.flush();
      }
    } catch (Exception dropped) {
      // link closed
    }
  }

  /** The command text of a whole, well-formed frame for this SN; null while it is incomplete or wrong. */
  String commandOf(byte[] f) {
    int rest = f.length - 1 - 4 - sn.length - 2;
    if (rest <= 2 * BODY_HEAD.length || rest % 2 != 0 || f[0] != (byte) 0xA5 || f[f.length - 1] != 0x15) return null;
    int sum = 0;
    for (int i = 1; i < f.length - 2; i++) sum += f[i] & 0xFF;
    if ((byte) sum != f[f.length - 2]) return null;
    int length = rest / 2;
    int at = 1 + length;
    if (f[at] != 0x10 || f[at + 1] != 0x45) return null;
    if (!Arrays.equals(Arrays.copyOfRange(f, at + 4, at + 4 + sn.length), sn)) return null;
    int body = at + 4 + sn.length;
    return new String(f, body + BODY_HEAD.length, length - BODY_HEAD.length, StandardCharsets.UTF_8);
  }

  synchronized String answer(String command) {
    int eq = command.indexOf('=');
    String name = eq < 0 ? command : command.substring(0, eq);
    String value = eq < 0 ? "" : command.substring(eq + 1);
    switch (name) {
      case "AT+IGCPW":
        if (!csa) return "+ERR=-1";
        // fall through: same arguments as AT+YWFPW
      case "AT+YWFPW": {
        List<String> args = arguments(value);
        if (args.size() != 3) return "+ERR=-4";
        station(args.get(1), args.get(0).equals("0") ? null : args.get(2));
        return "+ok";
      }
      case "AT+YZNETCHECK":
        return lpt ? "+ok" : "+ERR=-1";
      case "AT+WMODE":
      case "AT+RSTCOUNT":
        return "+ok";
      case "AT+WSKEY": {
        List<String> args = arguments(value);
        if (args.size() < 2) return "+ERR=-4";
        station(stationSsid, args.get(0).equals("OPEN") ? null : args.get(args.size() - 1));
        return "+ok";
      }
      case "AT+WSSSID":
        station(value, stationKey);
        return "+ok";
      case "AT+WANN":
        if (joins() && ++polls > POLLS_BEFORE_ADDRESS) {
          joined();
          return "+ok=DHCP," + ip + ",255.255.255.0," + ip.substring(0, ip.lastIndexOf('.')) + ".1";
        }
        return "+ok=DHCP,0.0.0.0,0.0.0.0,0.0.0.0";
      case "AT+Z":
        if (joins()) joined();
        return null;
      default:
        return "+ERR=-2";
    }
  }

  private void station(String newSsid, String key) {
    stationSsid = newSsid;
    stationKey = key;
    polls = 0;
  }

  private boolean joins() {
    return ssid.equals(stationSsid) && password.equals(stationKey == null ? "" : stationKey);
  }

  private void joined() {
    if (joinedSsid == null) System.out.println("device   logger joined " + stationSsid + " as " + ip);
    joinedSsid = stationSsid;
  }

  /** Splits at commas that no backslash escapes, and drops the escapes. */
  private static List<String> arguments(String value) {
    List<String> args = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' && i + 1 < value.length()) current.append(value.charAt(++i));
      else if (c == ',') {
        args.add(current.toString());
        current.setLength(0);
      } else current.append(c);
    }
    args.add(current.toString());
    return args;
  }

  byte[] frame(String text) {
    byte[] answer = text.getBytes(StandardCharsets.UTF_8);
    int length = BODY_HEAD.length + answer.length;
    ByteArrayOutputStream f = new ByteArrayOutputStream();
    byte[] seed = new byte[length];
    random.nextBytes(seed);
    f.write(0xA5);
    f.writeBytes(seed);
    f.writeBytes(new byte[] {0x10, 0x45, 0, 0});
    f.writeBytes(sn);
    f.writeBytes(BODY_HEAD);
    f.writeBytes(answer);
    byte[] all = f.toByteArray();
    int sum = 0;
    for (int i = 1; i < all.length; i++) sum += all[i] & 0xFF;
    f.write(sum & 0xFF);
    f.write(0x15);
    return f.toByteArray();
  }

  private static byte[] snBytes(String sn) {
    String hex = Long.toHexString(Long.parseLong(sn));
    return bytes(hex.length() % 2 != 0 ? "0" + hex : hex);
  }

  /** Starts its BLE side under name and mac; close() stops it. */
  public InverterDevice bluetooth(String name, String mac) {
    ble = new InverterDevice(name, mac, -55).on(0x00, (device, frame) -> parameters(frame)).start();
    return ble;
  }

  private byte[] parameters(byte[] frame) {
    if (frame.length < 4 || (frame[2] != 1 && frame[2] != 2)) return InverterDevice.exception(frame, InverterDevice.ILLEGAL_FUNCTION);
    boolean write = frame[2] == 2;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int count = 0;
    for (int at = 4, i = 0; i < (frame[3] & 0xFF) && at + 2 <= frame.length; i++) {
      String id = hex(Arrays.copyOfRange(frame, at, at + 2));
      at += 2;
      if (write) {
        int length = at < frame.length ? frame[at] & 0xFF : 0;
        params.put(id, hex(Arrays.copyOfRange(frame, at + 1, Math.min(frame.length, at + 1 + length))));
        at += 1 + length;
      }
      String value = params.get(id);
      if (value == null) continue;
      out.writeBytes(bytes(id + String.format("%02X", value.length() / 2) + value));
      count++;
    }
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    answer.writeBytes(new byte[] {frame[0], 0, frame[2], (byte) count});
    answer.writeBytes(out.toByteArray());
    return answer.toByteArray();
  }

  private static byte[] bytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }

  private static String hex(byte[] bytes) {
    StringBuilder text = new StringBuilder();
    for (byte b : bytes) text.append(String.format("%02X", b & 0xFF));
    return text.toString();
  }

  @Override
  public void close() throws Exception {
    server.close();
    if (ble != null) ble.close();
  }
}
