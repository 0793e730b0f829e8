/*
 * One saved drug record: the drug text the user entered and when it was saved.
 */
package com.dalladex.zoomlens.data.ralderia

data class RaldeRia(
    val id: String,
    val text: String,
    val createdAt: Long,
) {
    override fun toString(): String = text
}
