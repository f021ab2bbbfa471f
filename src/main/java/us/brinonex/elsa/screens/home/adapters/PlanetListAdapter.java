package us.brinonex.elsa.screens.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.firebase.model.HomeScreenVisualChange;
import us.brinonex.elsa.firebase.model.Medal;
import us.brinonex.elsa.firebase.model.MedalScore;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HandPointerTracker;
import us.brinonex.elsa.screens.home.model.PlanetModel;
import us.brinonex.elsa.screens.level.LevelsScreenActivity;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Adapter for the home practice list, one row per planet. Row views are recycled through
 * ViewHolder, so every visibility and text set in getView must be set on every call, not only on
 * first inflate.
 */
public class PlanetListAdapter extends ArrayAdapter<PlanetModel> {
    private boolean shouldDelayAnimation = true;
    private final Activity activity;
    private final AnalyticsTracker analyticsTracker;
    private final HandPointerTracker handPointerTracker;
    private final View parentView;
    private final boolean handPointerEnabled;
    private boolean astronautEnabled;
    private boolean reverseOrder;
    private boolean newDesign;
    private Medal medal;
    private Preference preference;
    private final List<PlanetModel> planetList;
    private int unlockedPlanets;

    /**
     * The visual config and medal only fix flags at construction; a null config turns off both the
     * astronaut and reverse ordering, and a null medal keeps the old score design.
     */
    public PlanetListAdapter(Context context, int resource, List<PlanetModel> planetList, Activity activity,
                             AnalyticsTracker analyticsTracker,
                             View parentView, boolean handPointerEnabled, HomeScreenVisualChange visualChangeConfig, Medal medal, int unlockedPlanets) {
        super(context, resource, planetList);
        this.planetList = planetList;
        this.activity = activity;
        this.analyticsTracker = analyticsTracker;
        this.parentView = parentView;
        this.medal = medal;
        this.handPointerEnabled = handPointerEnabled;
        this.preference = GlobalContext.get(GlobalContext.PREFS);
        this.handPointerTracker = preference != null ? preference.getHandPointerTracker() : null;
        astronautEnabled = visualChangeConfig != null && visualChangeConfig.getAstronaut();
        reverseOrder = visualChangeConfig != null && visualChangeConfig.getReverse();
        newDesign = medal != null && medal.getNewDesign();
        this.unlockedPlanets = unlockedPlanets;
    }

    public List<PlanetModel> getPlanetList() {
        return planetList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.home_practice_screen_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.practiceItemLayout = (RelativeLayout) convertView.findViewById(R.id.practice_screen_item_layout);
            viewHolder.planetImage = (ImageView) convertView.findViewById(R.id.planet);
            viewHolder.skillLabel = (TextView) convertView.findViewById(R.id.skill);
            viewHolder.soundLabel = (TextView) convertView.findViewById(R.id.sound);
            viewHolder.difficultyLabel = (TextView) convertView.findViewById(R.id.difficulty_level);
            // newDesign and astronautEnabled pick which view ids are bound. They are fixed for the
            // adapter's life, so a recycled row always matches the current layout choice.
            viewHolder.scoreLabel = (TextView) convertView.findViewById(newDesign ? R.id.planet_new_score : R.id.planet_score);
            viewHolder.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.score_layout);
            viewHolder.leafCrown = (ImageView) convertView.findViewById(R.id.leaf_crown);
            viewHolder.astronautGuy = (ImageView) convertView.findViewById(R.id.astronaut_guy);
            viewHolder.youAreHereLayout = (LinearLayout) convertView.findViewById(astronautEnabled ? R.id.you_are_here_new_layout : R.id.you_are_here_layout);
            viewHolder.handPointer = (ImageView) convertView.findViewById(R.id.hand_pointer);
            ImageView guideLineBg = (ImageView) convertView.findViewById(R.id.layout_guideline_planet_bg);
            viewHolder.dividerArrow = (ImageView) convertView.findViewById(R.id.divider_arrow);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.horizontalProgressbar);
            viewHolder.lessonsCountLabel = (TextView) convertView.findViewById(R.id.lessons_count);
            viewHolder.happyFaceView = (ImageView) convertView.findViewById(R.id.happy_face_view);
            viewHolder.medalImage = (ImageView) convertView.findViewById(R.id.medal_image);
            viewHolder.medalLayout = (LinearLayout) convertView.findViewById(R.id.medal_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With normal ordering the first row hides its arrow but keeps its space (INVISIBLE); with
        // reverse ordering all arrows are removed.
        viewHolder.dividerArrow.setVisibility(reverseOrder ? View.GONE : (position == 0 ? View.INVISIBLE : View.VISIBLE));
        final PlanetModel planet = getItem(position);

        // Skill numbers count down unless reversed: with 5 planets, position 0 is "Skill 5"
        // normally and "Skill 1" when reversed.
        String skillLabel = "Skill " + (reverseOrder ? (position + 1) : (planetList.size() - position)) + " - ";
        viewHolder.progressBar.setMax(planet.getTotalLessonCount());
        viewHolder.progressBar.setProgress(planet.getFinishedLessonCount());
        viewHolder.leafCrown.setVisibility(newDesign ? View.GONE : planet.isConquered() ? View.VISIBLE : View.INVISIBLE);
        // The "you are here" marker needs the current planet plus either the hand pointer or at
        // least one unlocked planet.
        viewHolder.youAreHereLayout.setVisibility((planet.isAstronautGuyEnabled() && (handPointerEnabled || unlockedPlanets > 0)) ? View.VISIBLE : View.INVISIBLE);
        viewHolder.skillLabel.setText(TextUtils.concat(skillLabel));
        viewHolder.soundLabel.setText(planet.getName());
        viewHolder.lessonsCountLabel.setText(TextUtils.concat(planet.getFinishedLessonCount() + " / " + planet.getTotalLessonCount()));
        viewHolder.difficultyLabel.setText(planet.getDifficultyInfo());
        // The difficulty text shows only for started planets that are not yet conquered.
        viewHolder.difficultyLabel.setVisibility(planet.isConquered() || planet.getScorePercentage() == 0 ? View.GONE : View.VISIBLE);
        viewHolder.astronautGuy.setVisibility(astronautEnabled ? View.GONE : (planet.isAstronautGuyEnabled() ? View.VISIBLE : View.INVISIBLE));
        viewHolder.happyFaceView.setVisibility(astronautEnabled && planet.isAstronautGuyEnabled() ? View.VISIBLE : View.INVISIBLE);

        loadPlanetIcon(viewHolder.planetImage, planet.getIconLink());

        // A score of 0 counts as no score, so both score views are hidden. Every branch sets both
        // layouts so a recycled row never keeps a stale badge.
        if (planet.getScorePercentage() > 0) {
            if (newDesign) {
                viewHolder.medalLayout.setVisibility(View.VISIBLE);
                viewHolder.scoreLayout.setVisibility(View.GONE);
                loadMedalImage(viewHolder.medalImage, medal, planet.getScorePercentage());
            } else {
                viewHolder.medalLayout.setVisibility(View.GONE);
                viewHolder.scoreLayout.setVisibility(View.VISIBLE);
                // At 80% or above the score layout gets no background; below 80 it gets the yellow
                // one.
                viewHolder.scoreLayout.setBackgroundResource(planet.getScorePercentage() >= 80 ? 0 : R.drawable.yellow_score_bg);
            }
            viewHolder.scoreLabel.setText(TextUtils.concat(planet.getScorePercentage() + "%"));
        } else {
            viewHolder.scoreLayout.setVisibility(View.GONE);
            viewHolder.medalLayout.setVisibility(View.GONE);
        }

        // Rows that should not point must clear the animation and hide the pointer, since a
        // recycled view may still carry it from another planet.
        if (planet.isAstronautGuyEnabled() && handPointerEnabled) {
            if (handPointerTracker != null && !handPointerTracker.isPointerPracticeScreenShown()) {
                startHandPointerAnimation(viewHolder);
            }
        } else {
            viewHolder.handPointer.clearAnimation();
            viewHolder.handPointer.setVisibility(View.GONE);
        }

        //Click listener
        viewHolder.practiceItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content holder is checked at click time, not at bind time, so a click shows
                // a failure toast instead of crashing if content is not loaded yet.
                ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
                if (contentHolder == null) {
                    AlertUtils.showToast(activity.getString(R.string.failed_to_start_module));
                    return;
                }

                //Module list displayed upon Planet click
                List<Module> moduleList = planet.getModuleList();

                //Open the levels screen with this planet's modules
                if (moduleList != null && !moduleList.isEmpty()) {
                    if (analyticsTracker != null) {
                        analyticsTracker.recordPracticeScreenPlanetSelectEvent(planet.getName());
                    }
                    Intent intent = new Intent(activity, LevelsScreenActivity.class);
                    ArrayList<String> modules = new ArrayList<String>();
                    for (Module module : moduleList) {
                        modules.add(module.getModuleId());
                    }
                    // The first successful planet open marks the pointer as seen and saves it, so
                    // later binds skip the pointer animation.
                    if (handPointerEnabled && handPointerTracker != null) {
                        handPointerTracker.setPointerPracticeScreenShown(true);
                        if (preference != null) {
                            preference.updateHandPointerTracker(handPointerTracker);
                        }
                    }
                    // Only module ids are passed to the levels screen, under this exact extra key.
                    intent.putStringArrayListExtra("modules.array.key", modules);
                    activity.startActivity(intent);
                } else {
                    AlertUtils.showToast(activity.getString(R.string.failed_to_start_module));
                }
            }
        });


        return convertView;
    }

    /**
     * The URL and the score-based placeholder are both derived from the same score, so a missing
     * or failed image still shows the right medal tier.
     */
    private void loadMedalImage(ImageView target, Medal medal, int scorePercentage) {
        Uri imageUri = Uri.parse(getMedalImageUrl(medal, scorePercentage));
        Glide.with(activity)
                .load(imageUri)
                .placeholder(getMedalPlaceholder(scorePercentage))
                .error(getMedalPlaceholder(scorePercentage))
                .transition(DrawableTransitionOptions.withCrossFade(250))
                .into(target);
    }

    /**
     * Returns the image of the first entry whose max score is strictly above the score, so entries
     * are expected in ascending order. For example, with maxima "70", "80", "101", a score of 75
     * gets the second image. Entries whose max does not parse as an int are skipped, and "" is
     * returned when nothing matches.
     */
    private String getMedalImageUrl(Medal medal, int score) {
        if (medal != null && !ListUtils.isNullOrEmpty(medal.getMedals())) {
            for (MedalScore medalScore : medal.getMedals()) {
                try {
                    if (score < Integer.parseInt(medalScore.getMaxScore())) {
                        return medalScore.getImage();
                    }
                } catch (NumberFormatException ignored) {

                }
            }
        }
        return "";
    }

    /**
     * The pointer slides left by 17% of the parent width and back, once per second, without end.
     */
    private void startHandPointerAnimation(final ViewHolder holder) {
        TranslateAnimation animate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,                 // fromXDelta
                TranslateAnimation.RELATIVE_TO_PARENT, -0.17f,                 // toXDelta
                TranslateAnimation.ABSOLUTE, 0,                 // fromYDelta
                TranslateAnimation.ABSOLUTE, 0);                // toYDelta
        animate.setDuration(1000L);
        animate.setRepeatCount(Animation.INFINITE);
        animate.setRepeatMode(Animation.REVERSE);
        animate.setInterpolator(new LinearInterpolator());
        holder.handPointer.startAnimation(animate);
        // Only the first pointer shown by this adapter appears after a 1.6 s delay; later binds
        // show it at once. The animation starts right away either way.
        if (shouldDelayAnimation) {
            shouldDelayAnimation = false;
            parentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.handPointer.setVisibility(View.VISIBLE);
                }
            }, 1600L);
        } else {
            holder.handPointer.setVisibility(View.VISIBLE);
        }

    }

    private void loadPlanetIcon(ImageView planetIcon, String iconLink) {
        // A null link becomes "" so Glide falls back to the error placeholder.
        String url = StringUtils.isNullOrEmpty(iconLink) ? "" : iconLink;
        Uri imageUri = Uri.parse(url);
        Glide.with(activity)
                .load(imageUri)
                .placeholder(R.drawable.planet_placeholder)
                .error(R.drawable.planet_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(250))
                .into(planetIcon);
    }

    private final class ViewHolder {
        RelativeLayout practiceItemLayout;
        ImageView planetImage;
        TextView skillLabel;
        TextView soundLabel;
        TextView difficultyLabel;
        TextView scoreLabel;
        RelativeLayout scoreLayout;
        ImageView leafCrown;
        ImageView astronautGuy;
        LinearLayout youAreHereLayout;
        ImageView handPointer;
        ImageView dividerArrow;
        ProgressBar progressBar;
        TextView lessonsCountLabel;
        ImageView happyFaceView;
        LinearLayout medalLayout;
        ImageView medalImage;
    }

    /**
     * Score bands: below 70 bronze, 70 to 79 silver, 80 and up gold.
     */
    private int getMedalPlaceholder(int score) {
        if (score < 70) {
            return R.drawable.medal_bronze;
        } else if (score < 80) {
            return R.drawable.medal_silver;
        }
        return R.drawable.medal_gold;
    }
}
