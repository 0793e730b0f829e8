/*
 * Looks up serialized class protos by ClassId and bundles a hit with the shared name resolver,
 * type table and a source element into ClassData. One constructor stores the four parts as given.
 * The other builds the lookup map from a package fragment's class list, so findClassData only
 * reads state fixed at construction.
 */
package deserialization

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolverImpl
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.NameResolverUtilKt

class ClassDataFinder : ClassFinder {
    @JvmField val nameResolver: Any?
    @JvmField val typeTable: Any?
    @JvmField val classDataSource: Any?
    @JvmField val classProtoMap: Any?

    constructor(
        nameResolver: NameResolver?,
        typeTable: Any?,
        classDataSource: ((ClassId) -> SourceElement?)?,
        classProtoMap: Any?
    ) {
        this.nameResolver = nameResolver
        this.typeTable = typeTable
        this.classDataSource = classDataSource
        this.classProtoMap = classProtoMap
    }

    constructor(
        fragment: ProtoBuf.PackageFragment,
        nameResolver: NameResolverImpl,
        typeTable: TypeTable,
        classDataSource: (ClassId) -> SourceElement?
    ) {
        this.nameResolver = nameResolver
        this.typeTable = typeTable
        this.classDataSource = classDataSource
        val list = fragment.class_List
        // Capacity is at least 16, so 3 classes give 16 and 40 classes give 40.
        val destination: MutableMap<ClassId, ProtoBuf.Class> = LinkedHashMap<ClassId, ProtoBuf.Class>(
            maxOf(list.size, 16)
        )
        for (obj in list) {
            // Each key comes from the class's fqName resolved through nameResolver, which must
            // already be assigned above; a repeated ClassId keeps its first slot but holds the
            // later proto.
            destination.put(NameResolverUtilKt.getClassId(this.nameResolver as NameResolver, obj.fqName), obj)
        }
        this.classProtoMap = destination
    }

    override fun findClassData(classId: ClassId): ClassData? {
        val clazz: ProtoBuf.Class? = (classProtoMap as LinkedHashMap<*, *>).get(classId) as ProtoBuf.Class?
        if (clazz == null) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        val sourceElement: SourceElement? =
            (classDataSource as (ClassId) -> Any?).invoke(classId) as SourceElement?
        return ClassData(nameResolver as NameResolver, clazz, typeTable as TypeTable, sourceElement)
    }
}
