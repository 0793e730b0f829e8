/*
 * Real-time magnifier: the same live camera magnifier, opened from its own toolbox row.
 */
package com.dalladex.zoomlens.ui.magnifier

class ToolMagnifierActivity : MagnifierActivity()
