package types

/** Where a type is used. */
enum class TypeUsage {
    SUPERTYPE,
    COMMON
}
