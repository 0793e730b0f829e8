/*
 * Holds the application context that the stores outside an activity (user, blood pressure) open
 * their preferences with. MainActivity sets it on creation; until then it is null.
 */
package com.dalladex.zoomlens.core.storage

import android.content.Context

object StorageManager {
    var appContext: Context? = null
}
