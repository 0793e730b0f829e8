/*
 * Pairs a delegate simple type with a separate enhancement type and keeps the two in step. Each
 * nullability, attribute or refinement change is applied to the delegate and, where relevant, to
 * the enhancement, and the pair is then rebuilt. getOrigin exposes the delegate as the underlying
 * type.
 */
package app.weldetix

import kotlin.reflect.jvm.internal.impl.types.DelegatingSimpleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancement
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancementKt
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes

/** @brief 包装 delegate 的增强简单类型 */
class EnhancedSimpleType(
    private val delegate: SimpleType,
    private val enhancement: KotlinType
) : DelegatingSimpleType(), TypeWithEnhancement {

    override fun getDelegate(): SimpleType = delegate
    override fun getEnhancement(): KotlinType = enhancement
    override fun getOrigin(): UnwrappedType = delegate

    /**
     * Swaps only the delegate and carries the existing enhancement over.
     */
    override fun replaceDelegate(delegate: SimpleType): DelegatingSimpleType {
        return EnhancedSimpleType(delegate, enhancement)
    }

    /**
     * Both parts receive the same nullability. The result comes from
     * TypeWithEnhancementKt.wrapEnhancement, so the cast below throws ClassCastException if that call
     * returns anything other than a SimpleType.
     */
    override fun makeNullableAsSpecified(nullable: Boolean): SimpleType {
        return TypeWithEnhancementKt.wrapEnhancement(
            delegate.makeNullableAsSpecified(nullable),
            enhancement.unwrap().makeNullableAsSpecified(nullable)
        ) as SimpleType
    }

    /**
     * Only the delegate takes the new attributes; the enhancement passes through unchanged.
     */
    override fun replaceAttributes(newAttributes: TypeAttributes): SimpleType {
        return TypeWithEnhancementKt.wrapEnhancement(delegate.replaceAttributes(newAttributes), enhancement) as SimpleType
    }

    /**
     * Refines each part on its own. The refined delegate must still be a SimpleType, or
     * the cast fails.
     */
    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): EnhancedSimpleType {
        val d = kotlinTypeRefiner.refineType(delegate) as SimpleType
        val e = kotlinTypeRefiner.refineType(enhancement)
        return EnhancedSimpleType(d, e)
    }

    override fun toString(): String = "[@EnhancedForWarnings($enhancement)] $delegate"
}
