package common

/** This number with n decimals, e.g. 19.9.format(2) is "19.90". */
fun Double.format(n: Int): String = "%.${n}f".format(this)
