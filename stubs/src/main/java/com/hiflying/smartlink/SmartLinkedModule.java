/* Stand-in for the HiFlying SmartLink SDK, a vendor jar that no registry serves: only the members this project calls. */
package com.hiflying.smartlink;

/** A Wi-Fi module that answered the provisioning packets. */
public class SmartLinkedModule {
  private final String mac;
  private final String ip;

  public SmartLinkedModule(String mac, String ip) {
    this.mac = mac;
    this.ip = ip;
  }

  public String getMac() { return mac; }

  public String getIp() { return ip; }

  @Override public String toString() { return "SmartLinkedModule{mac=" + mac + ", ip=" + ip + "}"; }
}
