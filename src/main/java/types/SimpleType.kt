package types

/** A type that is not flexible. */
interface SimpleType
