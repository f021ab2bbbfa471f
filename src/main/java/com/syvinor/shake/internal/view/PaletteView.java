package com.syvinor.shake.internal.view;

import animation.ShowAnimationListener;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.ColorPaletteView;
import com.syvinor.shake.internal.DimensUtils;
import com.syvinor.shake.internal.ui.base.view.ShakeIconView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The row holds one equal-weight swatch per colour followed by one equal-weight slot for the close
 * indicator. The static methods give helper listener classes access to private state.
 */
public class PaletteView extends LinearLayout {

    private final int indicatorSize;
    private final int slideDistance;

    private List paletteColors;
    private List swatches;
    private Animator showAnimator;
    private Animator hideAnimator;
    private ImageView indicatorView;
    private PaletteListener paletteListener;

    private int selectedIndex;
    private Animator selectAnimator;

    public PaletteView(Context context) {
        super(context);

        // These sizes are converted from dp to pixels once, since the fields are final.
        indicatorSize = (int) DimensUtils.dpToPx(getContext(), 20.0F);
        slideDistance = (int) DimensUtils.dpToPx(getContext(), 56.0F);

        init();
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        indicatorSize = (int) DimensUtils.dpToPx(getContext(), 20.0F);
        slideDistance = (int) DimensUtils.dpToPx(getContext(), 56.0F);

        init();
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        indicatorSize = (int) DimensUtils.dpToPx(getContext(), 20.0F);
        slideDistance = (int) DimensUtils.dpToPx(getContext(), 56.0F);

        init();
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        indicatorSize = (int) DimensUtils.dpToPx(getContext(), 20.0F);
        slideDistance = (int) DimensUtils.dpToPx(getContext(), 56.0F);

        init();
    }

    // Accessors used by the helper classes of this view.
    public static void refreshPadding(PaletteView view) {
        view.updatePaddingForCount();
    }

    public static int selectedIndexOf(PaletteView view) {
        return view.selectedIndex;
    }

    public static Animator selectAnimatorOf(PaletteView view) {
        return view.selectAnimator;
    }

    public static PaletteListener listenerOf(PaletteView view) {
        return view.paletteListener;
    }

    public static List colorsOf(PaletteView view) {
        return view.paletteColors;
    }

    public static void resetSwatches(PaletteView view) {
        view.updateSwatchStates();
    }

    public static int storeSelectedIndex(PaletteView view, int index) {
        view.selectedIndex = index;
        return index;
    }

    public static Animator selectionAnimatorFor(PaletteView view, int index) {
        return view.createSelectionAnimator(index);
    }

    public static Animator storeSelectAnimator(PaletteView view, Animator animator) {
        view.selectAnimator = animator;
        return animator;
    }

    private void init() {
        paletteColors = new ArrayList<>();
        swatches = new ArrayList<>();
        // An index of -1 means nothing is selected, and deselection of a previous swatch is then
        // skipped.
        selectedIndex = -1;

        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    public void show() {
        // showAnimator and hideAnimator are created only by rebuildViews, so setPaletteColors must
        // run before show() or hide().
        if (!showAnimator.isRunning()) {
            showAnimator.start();
        }
    }

    public void showPalette() {
        show();
    }

    public void hidePalette() {
        hide();
    }

    public void hide() {
        if (!hideAnimator.isRunning()) {
            hideAnimator.start();
        }
    }

    public List<Integer> getPaletteColor() {
        return paletteColors;
    }

    public PaletteListener getPaletteListener() {
        return paletteListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setPaletteColors(int[] colors) {
        setPaletteColors(toIntegerList(colors));
    }

    public void setPaletteListener(PaletteListener paletteListener) {
        this.paletteListener = paletteListener;
    }

    /**
     * The index must be valid for swatches. This switches the inner circles at once, with no
     * animation, and notifies the listener with the chosen colour.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex > -1) {
            ColorPaletteView previous = (ColorPaletteView) swatches.get(this.selectedIndex);
            previous.hideInnerCircle();
        }

        ColorPaletteView current = (ColorPaletteView) swatches.get(selectedIndex);
        current.showInnerCircle();
        this.selectedIndex = selectedIndex;

        if (paletteListener != null) {
            paletteListener.onColorSelected(selectedIndex, (Integer) paletteColors.get(selectedIndex));
        }
    }

    private void rebuildViews() {
        // All old views are dropped. The animators are rebuilt below because they target the new
        // swatches and indicator.
        removeAllViews();
        swatches.clear();
        selectedIndex = -1;

        for (int i = 0; i < paletteColors.size(); i++) {
            final LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.f);

            ColorPaletteView swatch = new ColorPaletteView(getContext());
            swatch.setLayoutParams(params);

            int color = (Integer) paletteColors.get(i);
            swatch.setColor(color);

            // Add the click listener.
            swatch.setOnClickListener(createSwatchClickListener(i));

            addView(swatch);
            swatches.add(swatch);
        }

        RelativeLayout.LayoutParams indParams = new RelativeLayout.LayoutParams(
                indicatorSize, indicatorSize);
        indParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        indicatorView = new ShakeIconView(getContext());
        indicatorView.setLayoutParams(indParams);
        indicatorView.setImageResource(R.drawable.shake_sdk_ic_x);
        indicatorView.setOnClickListener(new CloseClickListener(this));

        // These must follow the swatch loop and the indicator's creation. The show animator
        // iterates swatches, and both animators capture indicatorView.
        hideAnimator = createHideAnimator();
        showAnimator = createShowAnimator();

        RelativeLayout iview = new RelativeLayout(getContext());
        // Weight 1 makes the indicator slot the same width as each swatch, giving size + 1 equal
        // slots.
        iview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        iview.addView(indicatorView);
        addView(iview);
    }

    private View.OnClickListener createSwatchClickListener(int index) {
        return new SwatchClickListener(this, index);
    }

    private Animator createHideAnimator() {
        // Rotate.
        Animator trAnim = createRotateOutAnimator(indicatorView);
        trAnim.setDuration(200);

        // Hide the container.
        AnimatorSet faAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.shake_sdk_fade_out);
        faAnim.setDuration(200);
        faAnim.setTarget(this);

        // At the same time...
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(trAnim);
        animators.add(faAnim);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animators);
        animSet.addListener(new HideAnimationListener(this));

        return animSet;
    }

    private Animator createSelectionAnimator(int index) {
        ArrayList<Animator> animators;
        animators = new ArrayList<>();

        if (selectedIndex > -1) {
            ColorPaletteView previousView = (ColorPaletteView) swatches.get(selectedIndex);
            animators.add(previousView.animateOutInnerCircle());
        }

        ColorPaletteView selectedView = (ColorPaletteView) swatches.get(index);
        animators.add(selectedView.animateInInnerCircle());

        Animator animator1 = new AnimatorSet();
        ((AnimatorSet) animator1).playTogether(animators);

        Animator animator2 = createHideAnimator();

        AnimatorSet animatorSet = new AnimatorSet();
        // The palette starts hiding only after the inner-circle swap has finished.
        animatorSet.play(animator2).after(animator1);

        return animatorSet;
    }

    private Animator createShowAnimator() {
        // Rotate.
        Animator trAnim = createRotateInAnimator(indicatorView);
        trAnim.setDuration(200);

        // Show the container.
        Animator faAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.shake_sdk_fade_in);
        faAnim.setDuration(200);
        faAnim.setTarget(this);

        // Reverse the button order.
        ArrayList<ColorPaletteView> reversedSwatches = new ArrayList<>(swatches);
        // The order is reversed so the swatch next to the indicator starts animating first.
        Collections.reverse(reversedSwatches);

        // Animate the buttons.
        ArrayList<Animator> anims = new ArrayList<>();
        for (int i = 0; i < reversedSwatches.size(); ++i) {
            int dur = 200;
            // Integer division staggers the start times so every swatch finishes at 200ms. For
            // example, 4 colours give 66 / 4 = 16, so the delays are 0, 16, 32 and 48ms. An empty
            // palette skips the loop, so there is no division by zero.
            int delay = (dur / 3) / paletteColors.size() * i;
            Animator scAnim = reversedSwatches.get(i).animatePulse();

            scAnim.setStartDelay(delay);
            scAnim.setDuration(dur - delay);

            Animator tlAnim = createSlideAnimator(reversedSwatches.get(i),
                    slideDistance);
            tlAnim.setStartDelay(delay);
            tlAnim.setDuration(dur - delay);

            anims.add(scAnim);
            anims.add(tlAnim);
        }

        anims.add(trAnim);
        anims.add(faAnim);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new ShowAnimationListener(this, 4));
        animSet.playTogether(anims);

        return animSet;
    }

    private ValueAnimator createRotateInAnimator(ImageView target) {
        ValueAnimator rotAnim = ValueAnimator.ofInt(0, 90);
        rotAnim.addUpdateListener(new ValueUpdateListener(target, 0));

        return rotAnim;
    }

    private ValueAnimator createRotateOutAnimator(ImageView target) {
        ValueAnimator rotAnim = ValueAnimator.ofInt(90, 0);
        rotAnim.addUpdateListener(new ValueUpdateListener(target, 1));

        return rotAnim;
    }

    private ValueAnimator createSlideAnimator(ColorPaletteView target, int distance) {
        // Each swatch slides in from slideDistance pixels before its resting position.
        ValueAnimator tlAnim = ValueAnimator.ofInt(-distance, 0);
        tlAnim.addUpdateListener(new ValueUpdateListener(target, 2));

        return tlAnim;
    }

    public void setPaletteColors(List<Integer> colors) {
        paletteColors.clear();
        paletteColors.addAll(colors);

        rebuildViews();
    }

    private void updatePaddingForCount() {
        int length = paletteColors.size() + 1;
        // Half a slot of padding is added on each side. For example, width 600 with 5 colours
        // gives 600 / 6 / 2 = 50px. It reads getWidth, so it is meaningful only after layout.
        setPadding(getWidth() / length / 2, 0, getWidth() / length / 2, 0);
    }

    private void updateSwatchStates() {
        for (ColorPaletteView swatch : (Iterable<ColorPaletteView>) swatches) {
            swatch.hideContainer();
        }
    }

    private List toIntegerList(int[] colors) {
        List<Integer> integerList = new ArrayList<>();
        for (int color : colors) {
            integerList.add(color);
        }

        return integerList;
    }

    public interface PaletteListener {
        void onColorSelected(int index, int color);

        void onVisibilityChanged(boolean visible);
    }

}
