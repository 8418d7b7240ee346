/*
 * Holds the attributes for one use of a Java type: the TypeUsageAttributes fields plus a
 * flexibility, a raw flag and an annotation-parameter flag. Changes go through copy-based helpers,
 * so each instance stays unchanged. addTypeParameter builds up the set of type parameters already
 * visited. Equality and hashing skip that set, so two attributes that differ only in visited
 * parameters compare equal and hash the same.
 */
package javatype

import descriptors.TypeParameterDescriptor
import types.SimpleType
import types.TypeUsage
import types.TypeUsageAttributes

internal data class JavaTypeAttributes(
    override val howThisTypeIsUsed: TypeUsage,
    val flexibility: JavaTypeFlexibility = JavaTypeFlexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    override val defaultType: SimpleType? = null
) : TypeUsageAttributes(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    // visitedTypeParameters is deliberately left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false
        return other.defaultType == this.defaultType &&
                other.howThisTypeIsUsed == this.howThisTypeIsUsed &&
                other.flexibility == this.flexibility &&
                other.isRaw == this.isRaw &&
                other.isForAnnotationParameter == this.isForAnnotationParameter
    }

    override fun hashCode(): Int {
        // For a null defaultType, Kotlin's nullable hashCode gives 0, so the fold starts from 0.
        var result = defaultType.hashCode()
        // Each step computes result = 32 * result + field hash and reads the same five fields as
        // equals, which keeps the hash consistent with equality.
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + if (isRaw) 1 else 0
        result += 31 * result + if (isForAnnotationParameter) 1 else 0
        return result
    }

    fun withIsRaw(isRaw: Boolean) = copy(isRaw = isRaw)

    fun withDefaultType(defaultType: SimpleType?) = copy(defaultType = defaultType)

    fun withFlexibility(
        flexibility: JavaTypeFlexibility
    ) = copy(flexibility = flexibility)

    override fun addTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes {
        // A null set becomes a one-element set. Otherwise a new set with the parameter added is
        // built, and adding a parameter already present leaves the contents as they were.
        return copy(
            visitedTypeParameters = visitedTypeParameters?.plus(typeParameter) ?: setOf(typeParameter)
        )
    }
}
