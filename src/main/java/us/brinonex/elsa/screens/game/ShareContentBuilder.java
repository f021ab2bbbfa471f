/*
 * Builds the Facebook link share for a level result. All texts arrive already formatted in the
 * constructor, and build() puts them into one quote from a string resource. A high score adds a
 * second resource text to the quote. The link comes from a resource too, so the post only varies
 * by its quote.
 */
package us.brinonex.elsa.screens.game;

import android.content.Context;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import us.brinonex.elsa.R;

/**
 * The post a level's result is shared as: the result title, the category and level, and the
 * points scored.
 */
public class ShareContentBuilder {
    private final Context context;
    private final String categoryTitle;
    private final String levelTitle;
    private final String screenTitle;
    private final String percentageScore;
    private final String levelPoints;
    private final String totalPoints;
    private final boolean isHighScore;

    public ShareContentBuilder(Context context, String categoryTitle, String levelTitle, String screenTitle,
                               String percentageScore, String levelPoints, String totalPoints, boolean isHighScore) {
        this.context = context;
        this.categoryTitle = categoryTitle;
        this.levelTitle = levelTitle;
        this.screenTitle = screenTitle;
        this.percentageScore = percentageScore;
        this.levelPoints = levelPoints;
        this.totalPoints = totalPoints;
        this.isHighScore = isHighScore;
    }

    /**
     * The content for the given share button; the button is labelled for it.
     */
    public ShareContent build(ShareButton shareButton) {
        // Labels the given button as a side effect on every build call.
        shareButton.setText(R.string.share_result);
        // The arguments fill the resource's placeholders in this order: screen title, category
        // title, level title, percentage, level points, total points. The resource text must use
        // the same order.
        String quote = context.getString(R.string.share_result_quote, screenTitle, categoryTitle, levelTitle,
                percentageScore, levelPoints, totalPoints);
        if (isHighScore) {
            // The high-score text is appended after a single space.
            quote += " " + context.getString(R.string.new_high_score);
        }
        return new ShareLinkContent.Builder()
                .setQuote(quote)
                .setContentUrl(Uri.parse(context.getString(R.string.share_result_link)))
                .build();
    }
}
