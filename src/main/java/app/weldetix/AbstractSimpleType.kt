/*
 * Gives simple types a generic makeNullable and withAttributes that forward to subclass methods
 * returning the narrower AbstractSimpleType, so a subclass implements only the two abstract
 * methods. Also renders the type as text.
 */
package app.weldetix

import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.model.DefinitelyNotNullTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes

abstract class AbstractSimpleType : SimpleType(), KotlinTypeMarker, DefinitelyNotNullTypeMarker {

    abstract override fun makeNullableAsSpecified(nullable: Boolean): AbstractSimpleType
    abstract override fun replaceAttributes(newAttributes: TypeAttributes): AbstractSimpleType

    /**
     * The narrowed result is widened back to UnwrappedType for generic callers.
     */
    fun makeNullable(nullable: Boolean): UnwrappedType = makeNullableAsSpecified(nullable)
    fun withAttributes(newAttributes: TypeAttributes): UnwrappedType = replaceAttributes(newAttributes)

    override fun toString(): String {
        val sb = StringBuilder()
        for (attr in annotations) {
            // 每个注解渲染为 "[...] " 前缀
            sb.append("[").append(DescriptorRenderer.DEBUG_TEXT.renderAnnotation(attr, null)).append("] ")
        }
        // Produces text such as "Map<K, V>?": bracketed annotations first, then the constructor,
        // then arguments inside angle brackets joined with ", ". The brackets are left out when
        // there are no arguments, and "?" is added only when the type is marked nullable.
        sb.append(constructor)
        if (arguments.isNotEmpty()) {
            arguments.joinTo(sb, prefix = "<", postfix = ">")
        }
        if (isMarkedNullable) sb.append("?")
        return sb.toString()
    }
}
