package com.syvinor.shake.internal

internal class SingleShotUnitAction internal constructor(private val callback: ConsentCallback? = ServiceLocator.consentCallback()) : BaseUseCase<Unit, Unit> () {

    override  fun execute(params: Unit?) {
        // Acts only when chat is not available; otherwise nothing happens.
        if (!ShakeGlobals.isChatAvailable()) {
            callback?.onConsent(null)
            ShakeGlobals.setShakeEnabledRemote(true)
        }
    }
}
