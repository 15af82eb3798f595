/*
 * Compares two elements by their InterfaceBean level; both are cast first, so a non-InterfaceBean
 * element fails with ClassCastException.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.db.bean.InterfaceBean

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class PauseAndSyncLevelComparator2<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as InterfaceBean).level, (o2 as InterfaceBean).level)
    }
}
