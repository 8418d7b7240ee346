/*
 * Declares a generator with an unbounded and a bounded int operation. Its companion object Default
 * is itself a RandomSource and forwards both calls to a generator obtained from PlatformSupport.
 * Serializing Default writes a placeholder object whose readResolve returns Default, so
 * deserialization yields the same singleton.
 */
package random

import java.io.Serializable
import platform.PlatformSupport

/**
 * The base class for random number generators.
 */
abstract class RandomSource {
    abstract fun nextIntBounded(bound: Int): Int

    abstract fun nextInt(): Int

    /**
     * Shared instance that delegates to the platform's default generator.
     */
    companion object Default : RandomSource(), Serializable {
        /**
         * Obtained once, when the companion object is initialized, and reused for every call.
         */
        private val defaultRandom: RandomSource = PlatformSupport.instance.defaultRandom()

        private fun writeReplace(): Any {
            return SerializedRandom
        }

        private object SerializedRandom : Serializable {
            private fun readResolve(): Any {
                return Default
            }

            /**
             * The placeholder carries no fields, so a fixed version of 0 is enough for it.
             */
            private const val serialVersionUID = 0L
        }

        override fun nextInt(): Int = defaultRandom.nextInt()

        override fun nextIntBounded(bound: Int): Int = defaultRandom.nextIntBounded(bound)
    }
}
