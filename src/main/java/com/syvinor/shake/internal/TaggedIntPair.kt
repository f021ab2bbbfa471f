package com.syvinor.shake.internal

/**
 * Two integers carried with a string tag; subclasses decide what they mean.
 */
internal abstract class TaggedIntPair(
    public val first: Int,
    public val second: Int,
    public val tag: String
) {
    companion object
}
