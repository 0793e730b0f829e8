/*
 * Rebuilds types. intersectOrNullable tries a fast path, then an intersection rewrite, then a
 * non-null copy. intersectTypesOrNull replaces each intersection member for which r_2.g is true by
 * calling back into intersectOrNullable, so nested intersections are handled recursively.
 * withAbbreviation attaches an abbreviation unless MedicationUtils excludes the receiver.
 */
package app.weldetix

import app.util.MedicationUtils
import java.util.LinkedHashSet
import kotlin.reflect.jvm.internal.impl.types.IntersectionTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.r_2

/**
 * 依次尝试 fastPath、交集类型转换，最后退回 makeNullable(false)。
 */
fun UnwrappedType.intersectOrNullable(nullable: Boolean): UnwrappedType {
    // A non-null fastPath result wins. Otherwise the intersection rewrite is used, and
    // makeNullable(false) runs only when both give null. The nullable argument reaches only
    // fastPath.
    return Interpolator.fastPath(this, nullable)
        ?: (this.intersectTypesOrNull() ?: this.makeNullable(false))
}


/**
 * 若类型构造器为 IntersectionTypeConstructor，且有成员类型需要转换时，
 * 用转换后的成员构造新的 IntersectionTypeConstructor 并创建类型。
 * @return 新类型（可选）
 */
fun KotlinType.intersectTypesOrNull(): AbstractSimpleType? {
    // Types without an intersection constructor return null, so the caller falls back.
    val constructor: IntersectionTypeConstructor =
        this.constructor as? IntersectionTypeConstructor ?: return null

    val types = constructor.b
    val newArguments = ArrayList<KotlinType>()
    var dynamicFound = false

    // Members where r_2.g is false are kept as they are. The others are rewritten with
    // nullable=false.
    for (type in types) {
        val newType =
            if (!r_2.g(type)) type
            else {
                dynamicFound = true
                type.unwrap().intersectOrNullable(false)
            }
        newArguments.add(newType)
    }

    // When no member was rewritten the result is null rather than an equal copy, and the caller
    // uses its own fallback.
    val res: IntersectionTypeConstructor? = if (dynamicFound) {
        // The constructor's a value is carried into the new constructor, rewritten the same way
        // when r_2.g holds for it.
        var alternative: KotlinType? = constructor.a
        if (alternative != null && r_2.g(alternative)) {
            alternative = alternative.unwrap().intersectOrNullable(false)
        }
        newArguments.isEmpty()
        // LinkedHashSet keeps member order and drops members that become equal after rewriting.
        IntersectionTypeConstructor(LinkedHashSet(newArguments)).also {
            it.a = alternative
        }
    } else null

    return res?.c()
}

/**
 * 对类型追加 abbreviation（若允许）。
 * @param abbreviatedType 绑定的缩写类型
 * @return 带缩写的类型（或原类型）
 */
fun AbstractSimpleType.withAbbreviation(abbreviatedType: AbstractSimpleType): AbstractSimpleType {
    // Returns the receiver unchanged when MedicationUtils.isTypeWithoutAbbreviation is true.
    return if (MedicationUtils.isTypeWithoutAbbreviation(this)) this else AbbreviatedType(this, abbreviatedType)
}
