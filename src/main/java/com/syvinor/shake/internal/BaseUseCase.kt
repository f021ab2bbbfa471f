/*
 * Subclasses implement execute, which takes possibly null params and returns its result directly.
 */
package com.syvinor.shake.internal

/**
 * A use case whose result the caller gets at once, as ReportFormatter's JSON preview.
 * BaseUseCase.java, which holds an obfuscated coroutine scope, is left out of the build.
 */
internal abstract class BaseUseCase<P, R> {
    abstract fun execute(params: P?): R
}
