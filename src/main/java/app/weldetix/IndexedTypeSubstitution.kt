/*
 * Resolves a type to a replacement only when its declaration is a type parameter whose index falls
 * inside parameters and whose name matches the parameter stored at that index. In every other case
 * it returns null, meaning no substitution.
 */
package app.weldetix

import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection

/**
 * 基于 index 和 name 进行匹配的类型替换器。
 *
 * - parameters: 形参数组
 * - arguments: 实参数组
 * - allowsNull: 由 approximateContravariantCapturedTypes() 返回的标志
 */
class IndexedTypeSubstitution(
    val parameters: Array<TypeParameterDescriptor>,
    val arguments: Array<TypeProjection>,
    val allowsNull: Boolean
) : TypeSubstitution() {

    override fun get(key: KotlinType): TypeProjection? {
        val td = key.constructor.declarationDescriptor
        val tpd = td as? TypeParameterDescriptor ?: return null
        val idx = tpd.index
        // Example: with parameters [T, R] and a key R at index 1, the result is arguments[1]. A
        // stale index whose name differs yields null. arguments needs at least as many entries as
        // parameters.
        return if (idx < parameters.size && parameters[idx].name == tpd.name) {
            arguments[idx]
        } else {
            null
        }
    }

    /**
     * Reports empty from the arguments alone, whatever parameters holds.
     */
    override fun isEmpty(): Boolean = arguments.isEmpty()

    override fun approximateContravariantCapturedTypes(): Boolean = allowsNull
}
