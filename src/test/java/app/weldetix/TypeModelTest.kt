/*
 * Checks this package's type-model classes and the deserialization mappings against
 * kotlin-reflect's internal default built-ins. The types come from the shared builtIns fields, so
 * assertions compare built-in instances directly. The tests cover star projections, substitution
 * by parameter position, nullable intersections, enhanced and abbreviated types, rendering, enum
 * fallbacks, and finding a class proto in a package fragment parsed from raw protobuf bytes.
 */
package app.weldetix

import deserialization.ClassDataFinder
import deserialization.toCallableKind
import deserialization.toDescriptorVisibility
import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolverImpl
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
import kotlin.reflect.jvm.internal.impl.protobuf.Parser
import kotlin.reflect.jvm.internal.impl.types.AbbreviatedType
import kotlin.reflect.jvm.internal.impl.types.IntersectionTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancementKt
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TypeModelTest {
    private val builtIns = DefaultBuiltIns()
    private val string = builtIns.stringType
    private val int = builtIns.intType
    /**
     * The built-in Map class descriptor; its two declared type parameters K and V feed the
     * substitution and rendering tests.
     */
    private val map = builtIns.getBuiltInClassByFqName(FqName("kotlin.collections.Map"))

    @Test
    fun starProjectionIsOutNullableAny() {
        // A star projection reports out-variance over nullable Any, and refining it returns the
        // same instance.
        val star = StarProjection(builtIns)
        assertEquals(Variance.OUT_VARIANCE, star.projectionKind)
        assertEquals(builtIns.nullableAnyType, star.type)
        assertTrue(star.isStarProjection)
        assertSame(star, star.refine(KotlinTypeRefiner.Default.INSTANCE))
    }

    @Test
    fun indexedSubstitutionMatchesIndexAndName() {
        val (k, v) = map.declaredTypeParameters
        val arguments = arrayOf<TypeProjection>(TypeProjectionImpl(string), TypeProjectionImpl(int))
        // Substitution finds a type by its parameter's position. With parameters [K, V], V sits at
        // index 1, so get returns arguments[1]. With [K, K], index 1 holds K, so V gets null. With
        // only [K], V is absent and gets null. A type that is no parameter, such as String, also
        // gets null.
        assertEquals(arguments[1], IndexedTypeSubstitution(arrayOf(k, v), arguments, false).get(v.defaultType))
        assertNull(IndexedTypeSubstitution(arrayOf(k, k), arguments, false).get(v.defaultType))
        assertNull(IndexedTypeSubstitution(arrayOf(k), arguments, false).get(v.defaultType))
        assertNull(IndexedTypeSubstitution(arrayOf(k, v), arguments, false).get(string))
        // With no arguments the substitution is empty, and the last constructor flag comes back
        // from approximateContravariantCapturedTypes.
        assertTrue(IndexedTypeSubstitution(arrayOf(k), emptyArray(), true).run { isEmpty() && approximateContravariantCapturedTypes() })
    }

    @Test
    fun enhancementRewritesNullableIntersectionMembers() {
        // Making String nullable and then definitely-not-null lands back on the plain String type.
        assertEquals(string, string.makeNullableAsSpecified(true).makeDefinitelyNotNullOrNotNull(true))
        // intersectTypesOrNull gives null when there is nothing to rewrite: a type that is no
        // intersection, or an intersection whose members are all non-null.
        assertNull(string.intersectTypesOrNull())
        assertNull(IntersectionTypeConstructor(listOf(string, int)).createType().intersectTypesOrNull())
        // With a nullable member, the result is a new intersection in the same member order, with
        // its members and its alternative type all made non-null.
        val rewritten = IntersectionTypeConstructor(listOf(string.makeNullableAsSpecified(true), int))
            .setAlternative(string.makeNullableAsSpecified(true)).createType().intersectTypesOrNull()!!
        assertEquals(listOf(string, int), rewritten.constructor.supertypes.toList())
        assertEquals(string, (rewritten.constructor as IntersectionTypeConstructor).alternativeType)

        // withAbbreviation wraps a normal type in an AbbreviatedType, but an error type comes back
        // unchanged.
        val abbreviated = string.withAbbreviation(int) as AbbreviatedType
        assertEquals(int, abbreviated.abbreviation)
        val error = ErrorUtils.INSTANCE.errorTypeForLoopInSupertypes as SimpleType
        assertSame(error, error.withAbbreviation(int))
    }

    @Test
    fun enhancedTypeKeepsDelegateAndEnhancementInStep() {
        // String is the origin and Int the enhancement. Nullability changes apply to both.
        // Replacing attributes or the delegate keeps the enhancement, and refining keeps the
        // origin.
        val enhanced = EnhancedSimpleType(string, int)
        val nullable = enhanced.makeNullableAsSpecified(true)
        assertTrue(nullable.isMarkedNullable)
        assertEquals(int.makeNullableAsSpecified(true), TypeWithEnhancementKt.getEnhancement(nullable))
        assertEquals(int, TypeWithEnhancementKt.getEnhancement(enhanced.replaceAttributes(string.attributes)))
        assertEquals(int, (enhanced.replaceDelegate(builtIns.booleanType) as EnhancedSimpleType).enhancement)
        assertEquals(string, enhanced.refine(KotlinTypeRefiner.Default.INSTANCE).origin)
    }

    /**
     * A minimal subclass that forwards everything to base, so toString comes from
     * AbstractSimpleType itself; its copy methods rewrap their result so it stays a Wrapped.
     */
    private class Wrapped(val base: SimpleType) : AbstractSimpleType() {
        override fun getConstructor() = base.constructor
        override fun getArguments() = base.arguments
        override fun isMarkedNullable() = base.isMarkedNullable
        override fun getMemberScope() = base.memberScope
        override fun getAttributes() = base.attributes
        override fun makeNullableAsSpecified(nullable: Boolean) = Wrapped(base.makeNullableAsSpecified(nullable))
        override fun replaceAttributes(newAttributes: TypeAttributes) = Wrapped(base.replaceAttributes(newAttributes))
        override fun refine(kotlinTypeRefiner: KotlinTypeRefiner) = this
    }

    @Test
    fun simpleTypeRendersArgumentsAndNullability() {
        // Rendering writes the constructor, then the arguments in angle brackets, then a question
        // mark when the type is nullable; a type without arguments prints its bare name.
        assertEquals("Map<K, V>?", Wrapped(map.defaultType).makeNullable(true).toString())
        assertEquals("String", Wrapped(string).toString())
    }

    @Test
    fun descriptorMappingsFallBack() {
        // Known enum values map one to one; a null proto value falls back to PRIVATE visibility
        // and DECLARATION kind.
        assertEquals(DescriptorVisibilities.PUBLIC, ProtoBuf.Visibility.PUBLIC.toDescriptorVisibility())
        assertEquals(DescriptorVisibilities.PRIVATE, (null as ProtoBuf.Visibility?).toDescriptorVisibility())
        assertEquals(CallableMemberDescriptor.Kind.DELEGATION, ProtoBuf.MemberKind.DELEGATION.toCallableKind())
        assertEquals(CallableMemberDescriptor.Kind.DECLARATION, (null as ProtoBuf.MemberKind?).toCallableKind())
    }

    /**
     * Parses a protobuf message from ints given as bytes, each cut to its low eight bits by
     * toByte, with no extensions registered.
     */
    private fun <T> Parser<T>.parse(vararg bytes: Int): T =
        parseFrom(ByteArray(bytes.size) { bytes[it].toByte() }.inputStream(), ExtensionRegistryLite.getEmptyRegistry())

    @Test
    fun classDataFinderFindsKnownClassOnly() {
        // Strings "demo", "Lens"; names: package demo, class demo.Lens; one class whose fqName is name 1.
        val strings = ProtoBuf.StringTable.PARSER.parse(10, 4, 100, 101, 109, 111, 10, 4, 76, 101, 110, 115)
        val names = ProtoBuf.QualifiedNameTable.PARSER.parse(10, 2, 16, 0, 10, 6, 8, 0, 16, 1, 24, 0)
        val fragment = ProtoBuf.PackageFragment.PARSER.parse(34, 2, 24, 1)
        // The fragment must hold exactly one class, or single throws.
        val proto = fragment.class_List.single()
        val lens = ClassId(FqName("demo"), Name.identifier("Lens"))
        // The finder reads the fragment through a resolver over both tables and an empty type
        // table, and a lambda gives each found class its source element.
        val finder = ClassDataFinder(fragment, NameResolverImpl(strings, names), TypeTable(ProtoBuf.TypeTable.getDefaultInstance())) { SourceElement.NO_SOURCE }

        // A known ClassId yields the very proto from the fragment and the lambda's source element;
        // a name in the same package that no class carries yields null.
        val found = finder.findClassData(lens)!!
        assertSame(proto, found.classProto)
        assertSame(SourceElement.NO_SOURCE, found.sourceElement)
        assertNull(finder.findClassData(ClassId(FqName("demo"), Name.identifier("Other"))))
    }
}
