package com.evsavo.monitor_app_bluetooth.protocol.four.action

/**
 * One package of a firmware image: its offset in the image and its hex content.
 */
class PackageContent(val offset: Int, val content: String)
