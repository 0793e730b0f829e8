/*
 * Pairs a delegate simple type with a separate enhancement type and keeps the two in step. Each
 * nullability, attribute or refinement change is applied to the delegate and, where relevant, to
 * the enhancement, and the pair is then rebuilt. getOrigin exposes the delegate as the underlying
 * type.
 */
package app.weldetix

import app.util.MedicationUtils
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes

/** @brief 包装 delegate 的增强简单类型 */
class EnhancedSimpleType(
    override val delegate: AbstractSimpleType,
    override val enhancement: KotlinType
) : DelegatingSimpleType(), TypeWithEnhancement {

    override fun getOrigin(): UnwrappedType = delegate

    /**
     * Swaps only the delegate and carries the existing enhancement over.
     */
    override fun replaceDelegate(delegate: AbstractSimpleType): DelegatingSimpleType {
        return EnhancedSimpleType(delegate, enhancement)
    }

    /**
     * Both parts receive the same nullability. The result comes from
     * MedicationUtils.createFlexible, so the cast below throws ClassCastException if that call
     * returns anything other than an AbstractSimpleType.
     */
    override fun makeNullableAsSpecified(nullable: Boolean): AbstractSimpleType {
        val res = MedicationUtils.createFlexible(
            delegate.makeNullableAsSpecified(nullable),
            enhancement.unwrap().makeNullable(nullable)
        )
        return res as AbstractSimpleType
    }

    /**
     * Only the delegate takes the new attributes; the enhancement passes through unchanged.
     */
    override fun replaceAttributes(newAttributes: TypeAttributes): AbstractSimpleType {
        val res = MedicationUtils.createFlexible(delegate.replaceAttributes(newAttributes), enhancement)
        return res as AbstractSimpleType
    }

    override fun refineKotlinType(kotlinTypeRefiner: KotlinTypeRefiner): KotlinType {
        return refine(kotlinTypeRefiner)
    }

    override fun refineUnwrappedType(kotlinTypeRefiner: KotlinTypeRefiner): UnwrappedType {
        return refine(kotlinTypeRefiner)
    }

    /**
     * Refines each part on its own. The refined delegate must still be an AbstractSimpleType, or
     * the cast fails.
     */
    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): EnhancedSimpleType {
        val d = kotlinTypeRefiner.refineType(delegate) as AbstractSimpleType
        val e = kotlinTypeRefiner.refineType(enhancement)
        return EnhancedSimpleType(d, e)
    }

    override fun toString(): String = "[@EnhancedForWarnings($enhancement)] $delegate"
}
