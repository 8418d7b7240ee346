/*
 * Checks that RandomSource.Default keeps bounded ints within [0, bound) and remains a single
 * instance after Java serialization.
 */
package random

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class RandomSourceTest {
    @Test fun boundedIntsStayInRange() {
        repeat(1000) { assertTrue(RandomSource.Default.nextIntBounded(7) in 0 until 7) }
    }

    @Test fun serializationKeepsTheOneInstance() {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(RandomSource.Default) } }
        // assertSame requires deserialization to give back the existing object, not an equal copy.
        assertSame(RandomSource.Default, ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject())
    }
}
