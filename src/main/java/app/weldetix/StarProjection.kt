/*
 * Reports out variance and the builtins' nullable Any, which is looked up once at construction.
 * Refinement returns the same instance, since neither value depends on the refiner, and the
 * projection always answers true to isStarProjection.
 */
package app.weldetix

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionBase
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner

/**
 * 表示“星号投影”类型投影：相当于 out Any?。
 *
 * @brief 星号投影（*）的类型投影实现
 */
class StarProjection(kotlinBuiltIns: KotlinBuiltIns) : TypeProjectionBase() {

    /** 用于替代 star projection 的可空 Any 类型 */
    val anyType: SimpleType = kotlinBuiltIns.getNullableAnyType()

    override fun getProjectionKind(): Variance = Variance.OUT_VARIANCE
    override fun getType(): KotlinType = anyType
    override fun isStarProjection(): Boolean = true
    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeProjection = this
}
