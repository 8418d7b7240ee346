package types

import descriptors.TypeParameterDescriptor

/** What is known of a type at the place where it is used. */
abstract class TypeUsageAttributes(
    open val howThisTypeIsUsed: TypeUsage,
    open val visitedTypeParameters: Set<TypeParameterDescriptor>?,
    open val defaultType: SimpleType?
) {
    abstract fun addTypeParameter(typeParameter: TypeParameterDescriptor): TypeUsageAttributes
}
