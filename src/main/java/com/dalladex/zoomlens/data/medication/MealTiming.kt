/*
 * Lists when a dose is taken relative to meals, each with a label.
 */
package com.dalladex.zoomlens.data.medication

enum class MealTiming(val label: String) {
    BEFORE_MEAL("餐前"),
    AFTER_MEAL("餐后"),
    ANYTIME("不限"),
}
