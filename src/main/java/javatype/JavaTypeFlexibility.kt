package javatype

/** How a Java type maps to nullability: as declared, or as the upper or lower flexible bound. */
enum class JavaTypeFlexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}
