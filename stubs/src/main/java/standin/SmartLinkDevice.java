/* Stand-in for a SmartLink Wi-Fi module (a device): it takes the provisioning packets on loopback and answers with its MAC and IP. */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 at a free port; when a packet names the SSID and password it was told to expect,
 * it answers "mac,ip" to the sender, as a module does once it has joined that network.
 */
public class SmartLinkDevice implements AutoCloseable {
  private final DatagramSocket socket;
  private final String ssid;
  private final String password;
  private final String mac;
  private final String ip;
  public volatile String joinedSsid;

  public SmartLinkDevice(String ssid, String password, String mac, String ip) throws Exception {
    this.ssid = ssid;
    this.password = password;
    this.mac = mac;
    this.ip = ip;
    socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this::serve, "smartlink-device");
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort() {
    return socket.getLocalPort();
  }

  private void serve() {
    byte[] buffer = new byte[512];
    try {
      while (true) {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
        if (lines.length >= 2 && lines[0].equals(ssid) && lines[1].equals(password)) {
          joinedSsid = lines[0];
          byte[] answer = (mac + "," + ip).getBytes(StandardCharsets.UTF_8);
          socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
        }
      }
    } catch (Exception closed) {
      // socket closed
    }
  }

  @Override
  public void close() {
    socket.close();
  }
}
