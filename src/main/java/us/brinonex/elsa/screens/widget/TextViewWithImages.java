/*
 * Replaces each image tag in the text with an ImageSpan of the drawable resource named in the tag,
 * which is looked up by name in the app's package.
 */
package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that shows "[img src=name/]" in its text as the drawable of that name.
 */
public class TextViewWithImages extends AppCompatTextView {
    /**
     * The name may hold only letters, digits and underscores; the prefix and closing brackets are
     * matched literally through the quote markers.
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text, or text without the tag prefix, goes to the base class unchanged, so no
        // spannable copy is built.
        if (text == null || text.toString().indexOf("[img src=") < 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Matcher matcher = IMAGE_TAG.matcher(text);
        while (matcher.find()) {
            int id = getContext().getResources().getIdentifier(matcher.group(1), "drawable", getContext().getPackageName());
            // getIdentifier returns 0 for an unknown name, and such a tag is left as plain text.
            if (id != 0) {
                spannable.setSpan(new ImageSpan(getContext(), id), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // SPANNABLE keeps the added spans. Because this call goes to the base class, it does not
        // run the tag scan again.
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
