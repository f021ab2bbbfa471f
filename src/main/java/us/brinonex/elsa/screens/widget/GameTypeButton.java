package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import us.brinonex.elsa.fonts.FontHelper;

import us.brinonex.elsa.R;

/**
 * Tab-like text button whose background and text colour follow its selected state.
 */
public class GameTypeButton extends AppCompatTextView {

    /**
     * A separate field so the selection does not clash with View.isSelected; it starts false, so
     * every new button draws unselected.
     */
    private boolean selected;

    public GameTypeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GameTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameTypeButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor the custom font and resources are skipped so the preview can
        // render.
        if (isInEditMode()) {
            return;
        }

        // Set the custom font.
        setTypeface(FontHelper.getOpenSansRegularTypeface(context));
        setTabSelected(selected);
    }

    /**
     * Always sets both background and colour, so calling it again with the same value is harmless.
     */
    public void setTabSelected(boolean selected) {
        this.selected = selected;
        setBackgroundResource(selected ? R.drawable.bg_tab_word_blank_selected : R.drawable.bg_tab_word_blank);
        Resources resources = getResources();
        setTextColor(this.selected ? resources.getColor(R.color.white) : resources.getColor(R.color.tab_wb_text_color));
    }
}
