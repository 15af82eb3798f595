/* Stand-in for the HiFlying SmartLink SDK, a vendor jar that no registry serves: only the members this project calls. */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
  void onLinked(SmartLinkedModule module);

  void onCompleted();

  void onTimeOut();
}
