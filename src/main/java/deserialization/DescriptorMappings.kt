/*
 * Translates protobuf visibility and member-kind enums into their descriptor equivalents, each as
 * an extension on a nullable receiver with a fallback branch.
 */
package deserialization

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibility

/**
 * A null receiver, PRIVATE and any value not listed all fall through to PRIVATE.
 */
fun ProtoBuf.Visibility?.toDescriptorVisibility(): DescriptorVisibility {
    return when (this) {
        ProtoBuf.Visibility.INTERNAL -> DescriptorVisibilities.INTERNAL
        ProtoBuf.Visibility.PRIVATE_TO_THIS -> DescriptorVisibilities.PRIVATE_TO_THIS
        ProtoBuf.Visibility.PROTECTED -> DescriptorVisibilities.PROTECTED
        ProtoBuf.Visibility.PUBLIC -> DescriptorVisibilities.PUBLIC
        ProtoBuf.Visibility.LOCAL -> DescriptorVisibilities.LOCAL
        else -> DescriptorVisibilities.PRIVATE
    }
}

/**
 * A null receiver and DECLARATION both yield DECLARATION, as does any kind not matched above.
 */
fun ProtoBuf.MemberKind?.toCallableKind(): CallableMemberDescriptor.Kind {
    return when (this) {
        ProtoBuf.MemberKind.FAKE_OVERRIDE -> CallableMemberDescriptor.Kind.FAKE_OVERRIDE
        ProtoBuf.MemberKind.DELEGATION -> CallableMemberDescriptor.Kind.DELEGATION
        ProtoBuf.MemberKind.SYNTHESIZED -> CallableMemberDescriptor.Kind.SYNTHESIZED
        else -> CallableMemberDescriptor.Kind.DECLARATION
    }
}
