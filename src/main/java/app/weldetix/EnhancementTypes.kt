/*
 * Rebuilds types. makeDefinitelyNotNullOrNotNull tries a fast path, then an intersection rewrite,
 * then a non-null copy. intersectTypesOrNull replaces each intersection member for which
 * TypeUtils.isNullableType is true by calling back into makeDefinitelyNotNullOrNotNull, so nested
 * intersections are handled recursively.
 * withAbbreviation attaches an abbreviation unless the receiver is an error type.
 */
package app.weldetix

import java.util.LinkedHashSet
import kotlin.reflect.jvm.internal.impl.types.IntersectionTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.AbbreviatedType
import kotlin.reflect.jvm.internal.impl.types.DefinitelyNotNullType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeUtils
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeKt

/**
 * 依次尝试 makeDefinitelyNotNull、交集类型转换，最后退回 makeNullableAsSpecified(false)。
 */
fun UnwrappedType.makeDefinitelyNotNullOrNotNull(useCorrectedNullabilityForTypeParameters: Boolean): UnwrappedType {
    // A non-null makeDefinitelyNotNull result wins. Otherwise the intersection rewrite is used, and
    // makeNullableAsSpecified(false) runs only when both give null. The argument reaches only
    // makeDefinitelyNotNull.
    val definitelyNotNull: DefinitelyNotNullType.Companion = DefinitelyNotNullType.Companion
    return definitelyNotNull.makeDefinitelyNotNull(this, useCorrectedNullabilityForTypeParameters, false)
        ?: (this.intersectTypesOrNull() ?: this.makeNullableAsSpecified(false))
}


/**
 * 若类型构造器为 IntersectionTypeConstructor，且有成员类型需要转换时，
 * 用转换后的成员构造新的 IntersectionTypeConstructor 并创建类型。
 * @return 新类型（可选）
 */
fun KotlinType.intersectTypesOrNull(): SimpleType? {
    // Types without an intersection constructor return null, so the caller falls back.
    val constructor: IntersectionTypeConstructor =
        this.constructor as? IntersectionTypeConstructor ?: return null

    val types = constructor.supertypes
    val newTypes = ArrayList<KotlinType>()
    var changed = false

    // Members where TypeUtils.isNullableType is false are kept as they are. The others are rewritten with
    // nullable=false.
    for (type in types) {
        val newType =
            if (!TypeUtils.isNullableType(type)) type
            else {
                changed = true
                type.unwrap().makeDefinitelyNotNullOrNotNull(false)
            }
        newTypes.add(newType)
    }

    // When no member was rewritten the result is null rather than an equal copy, and the caller
    // uses its own fallback.
    val res: IntersectionTypeConstructor? = if (changed) {
        // The constructor's alternativeType is carried into the new constructor, rewritten the same way
        // when TypeUtils.isNullableType holds for it.
        var alternative: KotlinType? = constructor.alternativeType
        if (alternative != null && TypeUtils.isNullableType(alternative)) {
            alternative = alternative.unwrap().makeDefinitelyNotNullOrNotNull(false)
        }
        // LinkedHashSet keeps member order and drops members that become equal after rewriting.
        IntersectionTypeConstructor(LinkedHashSet(newTypes)).setAlternative(alternative)
    } else null

    return res?.createType()
}

/**
 * 对类型追加 abbreviation（若允许）。
 * @param abbreviatedType 绑定的缩写类型
 * @return 带缩写的类型（或原类型）
 */
fun SimpleType.withAbbreviation(abbreviatedType: SimpleType): SimpleType {
    // Returns the receiver unchanged when the receiver isError.
    return if (KotlinTypeKt.isError(this)) this else AbbreviatedType(this, abbreviatedType)
}
