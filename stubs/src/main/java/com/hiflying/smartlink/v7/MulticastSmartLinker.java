/* Stand-in for the HiFlying SmartLink SDK, a vendor jar that no registry serves: only the members this project calls. */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Sends the network's SSID and password as UDP packets, again and again, to the address the system
 * properties smartlink.host and smartlink.port give, and listens on the same socket for a module
 * answering "mac,ip". The packet is "SSID\nPASSWORD\nMIXTYPE" in UTF-8. The listener is called on the
 * main looper: onLinked then onCompleted for the first answer, onTimeOut when none came in time.
 */
public class MulticastSmartLinker {
  private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private int timeoutPeriod = 60000;
  private int mixType;
  private volatile OnSmartLinkListener listener;
  private volatile Thread worker;
  private Runnable timeout;

  public static MulticastSmartLinker getInstance() {
    return INSTANCE;
  }

  public int getTimeoutPeriod() { return timeoutPeriod; }

  public void setTimeoutPeriod(int timeoutPeriod) { this.timeoutPeriod = timeoutPeriod; }

  public int getMixType() { return mixType; }

  public void setMixType(int mixType) { this.mixType = mixType; }

  public void setOnSmartLinkListener(OnSmartLinkListener listener) { this.listener = listener; }

  public synchronized void start(Context context, String password, String... ssid) throws Exception {
    stop();
    InetAddress target = InetAddress.getByName(System.getProperty("smartlink.host", "239.1.1.1"));
    int port = Integer.getInteger("smartlink.port", 49999);
    byte[] payload = (ssid[0] + "\n" + password + "\n" + mixType).getBytes(StandardCharsets.UTF_8);
    Thread thread = new Thread(() -> send(target, port, payload), "smartlink");
    worker = thread;
    timeout = () -> {
      if (worker != thread) return;
      worker = null;
      OnSmartLinkListener l = listener;
      if (l != null) l.onTimeOut();
    };
    handler.postDelayed(timeout, timeoutPeriod);
    thread.start();
  }

  private void send(InetAddress target, int port, byte[] payload) {
    Thread self = Thread.currentThread();
    try (DatagramSocket socket = new DatagramSocket()) {
      socket.setSoTimeout(200);
      byte[] buffer = new byte[256];
      while (worker == self) {
        socket.send(new DatagramPacket(payload, payload.length, target, port));
        try {
          DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
          socket.receive(answer);
          String[] parts = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split(",");
          if (parts.length != 2) continue;
          SmartLinkedModule module = new SmartLinkedModule(parts[0].trim(), parts[1].trim());
          handler.post(() -> {
            if (worker != self) return;
            stop();
            OnSmartLinkListener l = listener;
            if (l != null) {
              l.onLinked(module);
              l.onCompleted();
            }
          });
          return;
        } catch (SocketTimeoutException ignored) {
          // nobody answered yet: send again
        }
      }
    } catch (Exception e) {
      // the network is unreachable: the time-out reports it
    }
  }

  public synchronized void stop() {
    worker = null;
    if (timeout != null) handler.removeCallbacks(timeout);
  }
}
