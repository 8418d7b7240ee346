/*
 * Checks that JavaTypeAttributes equality and hashing ignore the visited type parameters but do
 * count the raw flag, the flexibility and the type usage.
 */
package javatype

import descriptors.TypeParameterDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import types.TypeUsage

class JavaTypeAttributesTest {
    /**
     * Two distinct anonymous descriptors, so the set contents can be told apart.
     */
    private val p = object : TypeParameterDescriptor {}
    private val q = object : TypeParameterDescriptor {}

    @Test fun equalityAndHashIgnoreVisitedParameters() {
        val a = JavaTypeAttributes(TypeUsage.COMMON)
        val b = a.addTypeParameter(p)
        assertEquals(setOf(p), b.visitedTypeParameters)
        assertEquals(setOf(p, q), b.addTypeParameter(q).visitedTypeParameters)
        // a and b differ only in their visited set, yet compare equal.
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertNotEquals(a, a.withIsRaw(true))
        assertNotEquals(a, a.withFlexibility(JavaTypeFlexibility.FLEXIBLE_UPPER_BOUND))
        assertNotEquals(a, JavaTypeAttributes(TypeUsage.SUPERTYPE))
    }
}
