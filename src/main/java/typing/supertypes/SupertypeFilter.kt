/*
 * Defines a hook that receives a type constructor's direct supertypes and returns the ones to
 * keep, with a lookup for further supertypes and a callback for dropped ones.
 */
package typing.supertypes

import callbacks.CallbackResult
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor

interface SupertypeFilter {
    fun filterSupertypes(
        currentTypeConstructor: TypeConstructor,
        superTypes: Collection<KotlinType>,
        supertypesOf: (TypeConstructor) -> Iterable<KotlinType>,
        onSkipped: (KotlinType) -> CallbackResult
    ): Collection<KotlinType>

    /**
     * Ignores the lookup and the callback, so onSkipped is never invoked and the input collection
     * itself is returned.
     */
    object Identity : SupertypeFilter {
        override fun filterSupertypes(
            currentTypeConstructor: TypeConstructor,
            superTypes: Collection<KotlinType>,
            supertypesOf: (TypeConstructor) -> Iterable<KotlinType>,
            onSkipped: (KotlinType) -> CallbackResult
        ): Collection<KotlinType> {
            return superTypes
        }
    }

}
