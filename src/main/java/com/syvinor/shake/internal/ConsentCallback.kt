package com.syvinor.shake.internal

import kotlinx.coroutines.launch

/**
 * Registers the host app in the background each time the SDK is opened.
 */
internal class ConsentCallback(private val appRepository: AppRepository) : UseCase<Unit, Unit>() {
    override fun execute(params: Unit) {
        scope.launch { appRepository.register() }
    }

    fun execute() = execute(Unit)
}
