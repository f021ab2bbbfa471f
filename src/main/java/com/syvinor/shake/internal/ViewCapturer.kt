package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.opengl.GLSurfaceView
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import java.nio.IntBuffer
import java.util.concurrent.CountDownLatch

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

/**
 * Canvas-based drawing leaves surface-backed views blank, so their pixels are read separately and
 * drawn on top.
 */
internal object ViewCapturer {

    /**
     * Null input is ignored. The draw order is GL views, then plain surfaces, then texture views.
     */
    fun drawViewHierarchy(view: View?, canvas: Canvas?) {
        if (view == null || canvas == null) {
            return
        }

        drawGlSurfaceViews(findGlSurfaceViews(view), canvas)

        drawSurfaceViews(findSurfaceViews(view), canvas)

        drawTextureViews(findTextureViews(view), canvas)
    }

    /**
     * Excludes GLSurfaceView, which needs GL readback and is handled by findGlSurfaceViews.
     */
    fun findSurfaceViews(rootView: View): List<SurfaceView> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val children = ArrayList<SurfaceView>()
        val views = findAllChildViews(rootView)

        for (view in views) {
            if (view is SurfaceView && view !is GLSurfaceView) {
                children.add(view)
            }
        }

        return children
    }

    fun findTextureViews(rootView: View): List<TextureView> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val children = ArrayList<TextureView>()
        val views = findAllChildViews(rootView)

        for (view in views) {
            if (view is TextureView) {
                children.add(view)
            }
        }

        return children
    }

    fun findGlSurfaceViews(rootView: View): List<GLSurfaceView> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val children = ArrayList<GLSurfaceView>()
        val views = findAllChildViews(rootView)

        for (view in views) {
            if (view is GLSurfaceView) {
                children.add(view)
            }
        }

        return children
    }

    /**
     * Skips views that are detached or have no valid surface; any failure is logged so one view
     * cannot abort the whole capture.
     */
    fun drawSurfaceView(surfaceView: SurfaceView, canvas: Canvas) {
        try {
            if (surfaceView.windowToken == null || surfaceView.holder == null ||
                surfaceView.holder.surface == null || !surfaceView.holder.surface.isValid) {
                return
            }

            // The on-screen position is where the bitmap is placed, which assumes the canvas
            // starts at the screen origin.
            val pos = IntArray(2)
            surfaceView.getLocationOnScreen(pos)

            val bitmap = Bitmap.createBitmap(surfaceView.width,
                surfaceView.height, Bitmap.Config.ARGB_8888)
            PixelCopyHelper().copyPixels(surfaceView, bitmap)

            val paint = Paint()
            // With DST_ATOP, the new pixels show only where the canvas already has content, and
            // the canvas is kept on top of them.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            canvas.drawBitmap(bitmap, pos[0].toFloat(), pos[1].toFloat(), paint)
            bitmap.recycle()
        } catch (ex: Exception) {
            Logger.log("Failed to draw SurfaceView.", ex)
        }
    }

    fun drawSurfaceViews(surfaceViews: List<SurfaceView>, canvas: Canvas) {
        for (surfaceView in surfaceViews) {
            drawSurfaceView(surfaceView, canvas)
        }
    }

    fun drawTextureViews(textureViews: List<TextureView>, canvas: Canvas) {
        for (textureView in textureViews) {
            drawTextureView(textureView, canvas)
        }
    }

    /**
     * Reads pixels on the GL thread and blocks the calling thread until the read has finished.
     */
    fun drawGlSurfaceView(surfaceView: GLSurfaceView, canvas: Canvas) {
        try {
            if (surfaceView.windowToken == null || surfaceView.holder == null ||
                surfaceView.holder.surface == null || !surfaceView.holder.surface.isValid
            ) {
                return
            }

            val pos = IntArray(2)
            surfaceView.getLocationOnScreen(pos)

            val x = 0
            val y = 0
            val width: Int = surfaceView.getWidth()
            val height: Int = surfaceView.getHeight()
            // Holds one int per pixel; a 1080x1920 view needs 2,073,600 ints, about 8 MB, and the
            // flip buffer needs as much again.
            val b = IntArray(width * height)
            val ib = IntBuffer.wrap(b)
            ib.position(0)
            val latch = CountDownLatch(1)
            surfaceView.queueEvent(GlPixelReader(x, width, y, height, ib, latch))

            // This waits with no timeout; if the GL thread never runs the event, this call never
            // returns.
            latch.await()

            val bt = IntArray(width * height)
            var k = 0

            // Swap red and blue channels and flip the image vertically
            for (i in 0 until height) {
                for (j in 0 until width) {
                    // GL gives RGBA bytes, which read as little-endian ints come out as ABGR.
                    // Swapping bits 0-7 with 16-23 yields the ARGB that Bitmap expects. For
                    // example, 0xFF0000FF becomes 0xFFFF0000.
                    val pix = b[i * width + j]
                    val pb = pix shr 16 and 0xff
                    val pr = pix shl 16 and 0x00ff0000
                    // -0xff0100 is 0xFF00FF00, which keeps alpha and green in place.
                    val pix1 = pix and -0xff0100
                    val pix2 = pix1 or pr or pb
                    // GL rows run from the bottom up, so row i is written to row height-1-i.
                    bt[(height - k - 1) * width + j] = pix2
                }
                k++
            }

            val bitmap = Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            canvas.drawBitmap(bitmap, pos[0].toFloat(), pos[1].toFloat(), paint)
            bitmap.recycle()
        } catch (ex: Exception) {
            Logger.log("Failed to draw GLSurfaceView.", ex)
        }
    }

    fun drawGlSurfaceViews(surfaceViews: List<GLSurfaceView>, canvas: Canvas) {
        for (surfaceView in surfaceViews) {
            drawGlSurfaceView(surfaceView, canvas)
        }
    }

    /**
     * Returns early on no failure path; a null bitmap is simply skipped, and errors are logged.
     */
    fun drawTextureView(textureView: TextureView, canvas: Canvas) {
        try {
            val pos = IntArray(2)
            textureView.getLocationOnScreen(pos)

            val bitmap = textureView.bitmap
            if (bitmap != null) {
                val paint = Paint()
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                canvas.drawBitmap(bitmap, pos[0].toFloat(), pos[1].toFloat(), paint)
                // The bitmap came from getBitmap and is used only here, so it is recycled right
                // after drawing.
                bitmap.recycle()
            }
        } catch (ex: Exception) {
            Logger.log("Failed to draw TextureView.", ex)
        }
    }

    /**
     * Depth-first and pre-order: each child comes before its own descendants. The root itself is
     * not included.
     */
    fun findAllChildViews(rootView: View): List<View> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val children = ArrayList<View>()

        val viewGroup = rootView as ViewGroup
        val childCount = viewGroup.childCount

        for (i in 0 until childCount) {
            val child = viewGroup.getChildAt(i)

            children.add(child)
            children.addAll(findAllChildViews(child))
        }

        return children
    }

    internal class GlPixelReader (
        private val x: Int,
        private val width: Int,
        private val y: Int,
        private val height: Int,
        private val buffer: IntBuffer,
        private val latch: CountDownLatch
    ): Runnable {

        /**
         * Must run on the GL thread that owns the current context, which is why it is posted
         * through queueEvent.
         */
        override fun run() {
            val egl = EGLContext.getEGL() as EGL10
            egl.eglWaitGL()
            val gl = egl.eglGetCurrentContext().gl as GL10
            gl.glFinish()
            try {
                // A fixed pause after glFinish before the read; interruption is only logged, and
                // the read still happens.
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                Logger.log("Thread sleep failed!", e)
            }
            // Reads from row 0 with a height of y + height. The latch is released only if this
            // line is reached, so an exception here leaves the waiting thread blocked.
            gl.glReadPixels(x, 0, width, y + height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer)
            latch.countDown()
        }
    }
}
