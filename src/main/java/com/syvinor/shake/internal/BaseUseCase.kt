package com.syvinor.shake.internal

/**
 * A use case whose result the caller gets at once. BaseUseCase.java, the first form, is left out
 * of the build (it holds an obfuscated coroutine scope); this is the form its callers compile against.
 */
internal abstract class BaseUseCase<P, R> {
    abstract fun execute(params: P?): R
}
