package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.Window

internal class PixelCopyHelper : PixelCopy.OnPixelCopyFinishedListener {
    /**
     * Starts at -1 so a timeout before any callback returns -1, not a copy result.
     */
    private var copyResult = -1

    fun copyPixels(source: SurfaceView, dest: Bitmap): Int = requestCopy(source, dest)

    fun requestCopy(source: SurfaceView, dest: Bitmap): Int {
        // The monitor is released inside wait, letting the callback thread enter and notify.
        synchronized(this) {
            PixelCopy.request(source, dest, this, handler)

            return waitForResult()
        }
    }

    override fun onPixelCopyFinished(copyResult: Int) {
        synchronized(this) {
            this.copyResult = copyResult

            (this as java.lang.Object).notify()
        }
    }

    fun requestCopy(source: Window, dest: Bitmap): Int {
        synchronized(this) {
            PixelCopy.request(source, dest, this, handler)

            return waitForResult()
        }
    }

    /**
     * Waits up to 250ms for the copy to finish and returns the last reported result.
     */
    private fun waitForResult(): Int {
        copyResult = -1
        try {
            (this as java.lang.Object).wait(250)
        } catch (ex: InterruptedException) {
            Logger.debug("PixelCopy request didn't complete within 250ms")
        }

        return copyResult
    }

    companion object {
        /**
         * Handler for callbacks from PixelCopy.
         */
        private val handler: Handler

        init {
            val handlerThread = HandlerThread("PixelCopyHelper")
            handlerThread.start()
            // Callbacks run on this dedicated thread; the caller's thread is blocked waiting and
            // could not deliver them.
            handler = Handler(handlerThread.looper)
        }
    }
}
