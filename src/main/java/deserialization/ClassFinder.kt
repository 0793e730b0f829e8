/*
 * Finds the serialized data of a class by its ClassId; null when the class is unknown.
 */
package deserialization

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.name.ClassId

interface ClassFinder {
    fun findClassData(classId: ClassId): ClassData?
}

/** A class proto found by ClassFinder, with the resolver, type table and source it is read with. */
data class ClassData(
    val nameResolver: NameResolver,
    val classProto: ProtoBuf.Class,
    val typeTable: TypeTable,
    val sourceElement: SourceElement?
)
