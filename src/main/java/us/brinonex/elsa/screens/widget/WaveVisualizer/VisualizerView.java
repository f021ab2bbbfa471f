package us.brinonex.elsa.screens.widget.WaveVisualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import us.brinonex.elsa.screens.widget.WaveVisualizer.renderer.Renderer;

/**
 * Draws audio data through a renderer into an off-screen bitmap. Each frame is dimmed by a
 * multiply overlay instead of being cleared, so earlier frames fade out as trails.
 */
public class VisualizerView extends View {
    private byte[] waveform;
    private byte[] fft;

    private Renderer renderer;

    private Bitmap buffer;
    private Canvas bufferCanvas;
    private final Rect bounds = new Rect();
    private final Paint waveformPaint = new Paint();
    private final Paint overlayPaint = new Paint();

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        waveform = null;
        fft = null;

        waveformPaint.setColor(Color.argb(122, 255, 255, 255));
        // Multiplying by white with alpha 238 keeps about 93% of the existing pixels each frame,
        // which produces the gradual fade.
        overlayPaint.setColor(Color.argb(238, 255, 255, 255));
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bounds.set(0, 0, getWidth(), getHeight());

        // The buffer is created once at the first canvas size and is never resized if the view
        // size changes later.
        if (buffer == null)
            buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        if (bufferCanvas == null)
            bufferCanvas = new Canvas(buffer);

        // renderer has no setter here and is null by default, so drawing data requires a renderer
        // to be assigned first.
        if (waveform != null) {
            WaveformData waveformData = new WaveformData(waveform);
            renderer.draw(bufferCanvas, waveformData, bounds);
        }

        if (fft != null) {
            FftData fftData = new FftData(fft);
            renderer.draw(bufferCanvas, fftData, bounds);
        }

        // Fades the accumulated image before it is copied to the screen with an identity matrix.
        bufferCanvas.drawPaint(overlayPaint);
        canvas.drawBitmap(buffer, new Matrix(), null);

    }
}
