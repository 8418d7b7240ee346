package platform

import random.RandomSource
import java.util.Random

/** What the platform provides; on the JVM the default generator is java.util.Random. */
open class PlatformSupport {
    open fun defaultRandom(): RandomSource = JavaRandom(Random())

    private class JavaRandom(private val random: Random) : RandomSource() {
        override fun nextInt(): Int = random.nextInt()

        override fun nextIntBounded(bound: Int): Int = random.nextInt(bound)
    }

    companion object {
        val instance = PlatformSupport()
    }
}
