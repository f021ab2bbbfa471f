package us.brinonex.elsa.screens.widget.WaveVisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.fonts.FontHelper;

public class RecordButton extends AppCompatImageView {
    private Paint wavePaint, textPaint;
    private int imageRes = -1;
    private int recorderWaveColor = -1;

    private boolean hasInfoText;
    private String infoText;

    private boolean active = false;

    private float baseRadius = 0.0f;
    private float waveStep = 0.0f;
    private float radius = 0.0f;
    private boolean compactWaves = false;
    private boolean intonationMode = false;
    private boolean assessmentMode = false;

    public RecordButton(Context context) {
        super(context);
        initPaints();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    /**
     * Centres the text horizontally and places it below the icon, 0.6 of the drawable height under
     * the view centre, with its top edge on that line.
     */
    private void drawInfoText(Canvas canvas) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(infoText, 0, infoText.length(), bounds);
        float x = (getWidth() / 2);
        float y = (getHeight() / 2) + getDrawable().getIntrinsicHeight() * 0.6f;
        canvas.drawText(infoText, x - bounds.width() / 2, y + bounds.height(), textPaint);
    }

    public boolean isIntonationGameMode() {
        return intonationMode;
    }

    /**
     * The wave radius scales with the icon size. For example, a 100 px drawable gives baseRadius
     * 100 (60 when compact) and waveStep 25 (15 when compact).
     */
    protected void updateBaseRadius() {
        baseRadius = getDrawable().getIntrinsicHeight();

        if (compactWaves) {
            baseRadius *= 0.6f;
        }
        waveStep = baseRadius * 0.25f;
    }

    protected void initPaints() {

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        // recorderWaveColor is still -1 when this runs from the constructor, so the default wave
        // colour is always used at first; setRecorderWavColor changes it later.
        wavePaint.setColor(getResources().getColor(recorderWaveColor == -1 ? R.color.record_button_waves : recorderWaveColor));
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(5);

        textPaint = new Paint();
        textPaint.setTextSize(35);
        textPaint.setColor(getResources().getColor(R.color.white));


        textPaint.setTypeface(FontHelper.getLabelTypeface(getContext()));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // getDrawable() returns null unless a src is set in the layout, so the alpha is only set
        // when an image is present at that point.
        if (getDrawable() != null)
            getDrawable().setAlpha(255);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Normal mode draws 4 rings 10 px apart, moving inward. Intonation mode draws 8 rings 3 px
        // apart, starting at radius-46 and moving outward, unless assessment mode is also set.
        int step = intonationMode ? 3 : 10;
        // In intonation mode the waves start from a larger offset and shrink inwards
        int baseRadiusOffset = intonationMode ? 46 : 0;

        int wavesCount = intonationMode ? 8 : 4;
        for (int i = 0; i < wavesCount; i++) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - baseRadiusOffset, wavePaint);
            if (assessmentMode || !intonationMode) {
                baseRadiusOffset += step;
            } else {
                baseRadiusOffset -= step;
            }
        }

        // The hint is shown only while idle and is drawn before super.onDraw, so the icon is
        // painted on top of both the rings and the text.
        if (hasInfoText && !active)
            drawInfoText(canvas);

        super.onDraw(canvas);
    }

    public void setActive(boolean active) {
        this.active = active;
        int micImageRes = imageRes == -1 ? R.drawable.dictionary_mic : imageRes;
        int defaultRes = imageRes == -1 ? R.drawable.dictionary_mic_selector : imageRes;

        // Idle shows the selector drawable and active shows the plain mic. A custom imageRes is
        // used in both states.
        setImageDrawable(getResources().getDrawable(!this.active ? defaultRes : micImageRes));

        if (!this.active)
            radius = 0.0f;
    }

    public void setAssessmentGameMode() {
        this.assessmentMode = true;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
        setImageDrawable(getResources().getDrawable(imageRes));
    }

    /**
     * Only records the resource for setActive to use; unlike setImageRes, the displayed image is
     * not changed now.
     */
    public void setImageResId(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
        this.hasInfoText = true;
        invalidate();
    }

    public void setIntonationGameMode() {
        this.intonationMode = true;
    }

    /**
     * volume scales the ring size. For example, with baseRadius 100, waveStep 25 and volume 2,
     * radius = 100/4 + 50 = 75, or 100/2 + 50 = 100 in intonation mode.
     */
    public void setRadius(float volume) {
        // Computed lazily on first use, because the drawable's size is not known until an image is
        // set.
        if (waveStep == 0.0f && baseRadius == 0.0f)
            updateBaseRadius();

        int divideVal = intonationMode ? 2 : 4;

        radius = active ? ((baseRadius / divideVal) + volume * waveStep) : 0;
    }

    public void applyEuroCupStyle() {
        setRecorderWavColor(R.color.white);
    }

    public void setRecorderWavColor(int color) {
        this.recorderWaveColor = color;
        this.wavePaint.setColor(getResources().getColor(color));
    }

    public void reset() {
        setActive(false);
        invalidate();
    }
}
