package us.brinonex.elsa.screens.game.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.utils.LevelViewUtils;
import us.brinonex.elsa.utils.LocaleHelper;

/**
 * Lists lessons with a 1-based title, difficulty, game-type icon, star rating and, optionally, the
 * native score. Views are recycled through a ViewHolder kept in the row tag.
 */
public class LessonListAdapter extends ArrayAdapter<LocalLesson> {

    private final String displayLanguageCode;
    private final boolean showNativeScore;
    /**
     * Same list handed to the superclass, so rows index it directly and see any change made to it
     * through the adapter.
     */
    private List<LocalLesson> lessons;

    public LessonListAdapter(@NonNull Context context, int resource, @NonNull List<LocalLesson> objects, boolean showNativeScore) {
        super(context, resource, objects);
        this.lessons = objects;
        this.showNativeScore = showNativeScore;
        //Get display language code to retrieve proper title.
        displayLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a fresh row is inflated and tagged; a recycled row must already carry a ViewHolder
        // tag or the cast below fails.
        if (convertView == null) {
            convertView = LayoutInflater.from(FacebookSdk.getApplicationContext())
                    .inflate(R.layout.pl_session_lesson_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.lesson_icon);
            viewHolder.lessonId = convertView.findViewById(R.id.lesson_id);
            viewHolder.difficulty = convertView.findViewById(R.id.lesson_difficulty);
            viewHolder.starLayout = convertView.findViewById(R.id.star_layout);
            viewHolder.scorePercentage = convertView.findViewById(R.id.score_percentage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LocalLesson item = lessons.get(position);

        // A null entry leaves a recycled row showing the previous lesson's content.
        if (item != null) {
            viewHolder.difficulty.setText(item.getDifficultyLevel());
            // Position is 0-based, so the first row reads "Lesson 1 - <title>".
            String title = "Lesson " + (position + 1) + " - " + item.getTitleI18n(displayLanguageCode);
            viewHolder.lessonId.setText(title);
            viewHolder.starLayout.setVisibility(View.VISIBLE);

            // Set lesson icon
            viewHolder.icon.setImageResource(LevelViewUtils.getLessonIcon(item.getGameType()));

            // Set rating
            ImageView img1 = convertView.findViewById(R.id.star_1);
            // Stars are looked up on every bind instead of being cached in the holder.
            ImageView img2 = convertView.findViewById(R.id.star_2);
            ImageView img3 = convertView.findViewById(R.id.star_3);
            LevelViewUtils.setPLRating(item.getStars(), img1, img2, img3);

            // Visibility is set only when shown; a recycled row keeps whatever state the layout or
            // an earlier bind gave it.
            if (showNativeScore) {
                viewHolder.scorePercentage.setText(ScoreFormatter.getRoundedStringPercent(item.getNativeScore(), true));
                viewHolder.scorePercentage.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView lessonId;
        TextView difficulty;
        LinearLayout starLayout;
        TextView scorePercentage;
    }
}
