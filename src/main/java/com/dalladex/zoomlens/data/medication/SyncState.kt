/*
 * Whether a plan's latest change has been backed up.
 */
package com.dalladex.zoomlens.data.medication

enum class SyncState {
    PENDING,
    SYNCED,
}
