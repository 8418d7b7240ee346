package common

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/** A property starting at initial that calls onChange with each new value differing from the old. */
fun <T> observeChange(initial: T, onChange: (T) -> Unit): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, old, new -> if (old != new) onChange(new) }
