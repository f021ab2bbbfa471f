package us.brinonex.elsa.screens.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralInfo;
import us.brinonex.elsa.api.user.server.model.receive.referral.ReferralUnlockedLesson;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.InviteFriendContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.TodayLessonDialog;
import us.brinonex.elsa.screens.helper.InviteFriendHelper;
import us.brinonex.elsa.screens.helper.InviteFriendLinkGenerator;
import us.brinonex.elsa.screens.utils.LevelViewUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

import us.brinonex.elsa.analytics.AnalyticsEvent;

/**
 * Screen that shows invite status and, while offline, the referral lessons that can be found
 * locally.
 */
public class InviteAFriendScreen extends ScreenBase {

    private InviteFriendHelper inviteManager;

    private ListView lessonListView;
    /**
     * Starts empty so the emptiness check in onCreate works even before the extra is read.
     */
    private String friendDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_a_friend_screen);
        Preference profile = GlobalContext.get(GlobalContext.PREFS);
        String fromScreen = getIntent().getStringExtra("from.screen");
        // May be null; every later use goes through StringUtils.isEmpty.
        friendDescription = getIntent().getStringExtra("invite.friend.description");

        boolean isNetworkConnected = NetworkUtils.isNetworkAvailable();
        inviteManager = GlobalContext.get(GlobalContext.INVITE_FRIEND_HELPER);

        // A manager shared through AnalyticsManager is reused; a new one is built only when none
        // is stored.
        if (inviteManager == null) {
            inviteManager = new InviteFriendHelper(this, profile);
        }

        InviteFriendContent referralDetails = inviteManager.getContent();

        // Without referral details nothing on the screen can be filled in, so the user is told,
        // the failure is logged, and the screen closes before any view is wired.
        if (referralDetails == null) {
            AlertUtils.showToast(getString(R.string.failed_to_load_details_try_again));
            if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                // The referrer name is logged only when it is non-empty, so the event may carry no
                // attributes.
                String referrerName = inviteManager != null ? inviteManager.getKey() : "";
                Map<String, Object> eventAttr = new HashMap<>();
                if (!StringUtils.isNullOrEmpty(referrerName)) {
                    eventAttr.put("Key", referrerName);
                }
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEventWithParams(
                        AnalyticsEvent.FAILED_TO_LOAD_INVITE_FRIEND_SCREEN, eventAttr);
            }
            finish();
            return;
        }

         // The close icon only finishes the screen; no result is set.
         ImageView backButton = (ImageView) findViewById(R.id.close_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView inviteButton = (TextView) findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(view -> sendInvite(referralDetails, fromScreen, view));
        // Online uses the friends button text and offline the default text; either falls back to
        // "Invite friends" when empty.
        inviteButton.setText(isNetworkConnected ? !StringUtils.isNullOrEmpty(referralDetails.getScreenButtonProText()) ? referralDetails.getScreenButtonProText() :
                "Invite friends" : !StringUtils.isNullOrEmpty(referralDetails.getScreenButtonFreeText()) ? referralDetails.getScreenButtonFreeText() : "Invite friends");

        ((TextView) findViewById(R.id.status_box_text)).setText(!StringUtils.isNullOrEmpty(referralDetails.getScreenStatusBoxText()) ? referralDetails.getScreenStatusBoxText() : "Friends Arrived");
        // Read once so the analytics event and the count shown on screen agree.
        int acceptedFriendsCount = inviteManager.getTotalFriendsAccepted();

        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            Map<String, Object> eventAttr = new HashMap<>();
            eventAttr.put("Friends Accepted", acceptedFriendsCount);
            // Lessons earned are reported only while offline, matching the lesson list, which is
            // filled only without a connection.
            eventAttr.put("Lessons Earned", isNetworkConnected ? 0 : inviteManager.getTotalLessonEarned());
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEventWithParams(
                    AnalyticsEvent.INVITE_FRIEND_SCREEN_SHOWN, eventAttr);
        }

        TextView statusTextView = (TextView) findViewById(R.id.friends_count);
        statusTextView.setText(String.valueOf(acceptedFriendsCount));

        TextView benefitMessageTextView = (TextView) findViewById(R.id.benefit_text);
        String inviteFriendMessage = isNetworkConnected ? referralDetails.getScreenBenefitProText() : referralDetails.getScreenBenefitFreeText();

        // A description passed in the intent replaces both the benefit text and the button label,
        // so the button label set above is overwritten.
        if (!StringUtils.isNullOrEmpty(friendDescription)) {
            benefitMessageTextView.setText(friendDescription);
            inviteButton.setText(getString(R.string.invite_friends));
        } else {
            benefitMessageTextView.setText(!StringUtils.isNullOrEmpty(inviteFriendMessage) ? inviteFriendMessage :
                    "Invite friends and you will get 3 bonus lessons.");
        }
        // The list view must be assigned before refreshLessonList, which dereferences it.
        lessonListView = (ListView) findViewById(R.id.list_view);
        refreshLessonList();
    }

    private void sendInvite(InviteFriendContent referralDetails,
                            String fromScreen,
                            View view) {
        // The invite code is the source sent with the invite; an empty code falls back to a fixed
        // source.
        String source = inviteManager.getRewardId();
        if (StringUtils.isNullOrEmpty(source)) {
            source = "free_3_lessons";
        }

        // Find the friend name and phone number to pre-fill the invite form
        String refereeName = !StringUtils.isNullOrEmpty(referralDetails.getSharingSubject())
                ? referralDetails.getSharingSubject() : "";

        String mRefereePhoneNumber = !StringUtils.isNullOrEmpty(referralDetails.getSharingBody()) ?
                referralDetails.getSharingBody() : "";

        // Send the invite with the friend's name and phone number
        InviteFriendLinkGenerator inviteSender = new InviteFriendLinkGenerator(this, source, refereeName,
                mRefereePhoneNumber);
        inviteSender.generateLink();
    }

    /**
     * Rebuilds the list when the user comes back, for example after playing a lesson, so stars and
     * new tags stay current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        refreshLessonList();
    }

    /**
     * The list is shown only when offline and at least one referral lesson resolves to a local
     * lesson; otherwise the benefit message is shown instead. The two views are always set to
     * opposite visibility.
     */
    private void refreshLessonList() {
        Preference profile = GlobalContext.get(GlobalContext.PREFS);
        ContentHolder lessonManager = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        boolean showLessonViews = false;
        LinearLayout benefitMsgLayout = (LinearLayout) findViewById(R.id.invite_benefit_layout);

        if (profile != null) {
            ReferralInfo referralInfo = profile.getReferralInfo();

            if (!NetworkUtils.isNetworkAvailable() &&
                referralInfo != null &&
                !ListUtils.isNullOrEmpty(referralInfo.getLessons())) {

                List<LocalLesson> lessons = new ArrayList<>();

                // Go through received lesson information and show the valid ones
                // Note: Only show lessons that can be found locally
                for (ReferralUnlockedLesson unlockedLesson : referralInfo.getLessons()) {
                    // Lessons not found locally are skipped, so the list can be shorter than the
                    // referral list or empty.
                    LocalLesson lesson = lessonManager.getLessonFromUniqueId(
                            unlockedLesson.getModuleId(), unlockedLesson.getLessonId());

                    if (lesson != null) {
                        lessons.add(lesson);
                    }
                }

                // We should show lesson views when there are some valid lessons in the list
                showLessonViews = !lessons.isEmpty();

                // Saves the scroll position before the new adapter resets it: for example if row 4
                // is first and its top sits 12 px above the padding, top is -12 and the same
                // offset is restored.
                int index = lessonListView.getFirstVisiblePosition();
                View v = lessonListView.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - lessonListView.getPaddingTop());
                lessonListView.setAdapter(new LessonListAdapter(this, R.layout.invite_friends_lesson_list_entry,
                        lessons, LocaleHelper.getSelectedDisplayLanguageCode(this)));
                lessonListView.setSelectionFromTop(index, top);
            }
        }

        lessonListView.setVisibility(showLessonViews ? View.VISIBLE : View.GONE);
        benefitMsgLayout.setVisibility(showLessonViews ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getScreenName() {
        return "Invite Friend Screen";
    }

    /**
     * Rows reuse a holder stored in the view tag so findViewById runs only when a row is first
     * inflated.
     */
    private static final class LessonListAdapter extends ArrayAdapter<LocalLesson> {
        private final ScreenBase activity;
        private final List<LocalLesson> lessons;
        private final String language;

        LessonListAdapter(ScreenBase context, int resource, List<LocalLesson> lessons,
                          String language) {
            super(context, resource, lessons);
            this.activity = context;
            this.lessons = lessons;
            this.language = language;
        }

        @NonNull
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuse view if possible
            LessonListAdapter.LessonViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(activity, R.layout.invite_friends_lesson_list_entry, null);

                // Set up the view holder object
                viewHolder = new LessonListAdapter.LessonViewHolder();
                viewHolder.lessonIcon = (ImageView) view.findViewById(R.id.lesson_icon);
                viewHolder.lessonIdText = (TextView) view.findViewById(R.id.lesson_id);
                viewHolder.lessonLayout = (LinearLayout) view.findViewById(R.id.lesson_layout);
                viewHolder.difficultyText = (TextView) view.findViewById(R.id.lesson_difficulty);
                viewHolder.starLayout = (LinearLayout) view.findViewById(R.id.star_layout);
                viewHolder.newLessonTag = (ImageView) view.findViewById(R.id.new_lesson_tag);
                viewHolder.lineSeparator = view.findViewById(R.id.line_separate_);
                view.setTag(viewHolder);
            } else {
                // Load the view holder object
                viewHolder = (LessonListAdapter.LessonViewHolder) view.getTag();
            }

            // Get the lesson for this row
            final LocalLesson lesson = lessons.get(position);

            // Only the first row shows the separator; it is reset on every bind because recycled
            // rows keep their old visibility.
            viewHolder.lineSeparator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // Update the view holder
            viewHolder.difficultyText.setText(lesson.getDifficultyLevel());
            viewHolder.lessonIcon.setImageResource(LevelViewUtils.getLessonIcon(lesson.getGameType()));
            String lessonTitle = lesson.getTitleI18n(language);
            viewHolder.lessonIdText.setText(lessonTitle);

            // Played lessons show stars and hide the new tag; unplayed ones do the reverse. Both
            // branches set both views because rows are recycled.
            if (lesson.isPlayed()) {
                viewHolder.starLayout.setVisibility(View.VISIBLE);
                viewHolder.newLessonTag.setVisibility(View.GONE);
                // The stars are looked up on each bind since the holder does not keep them.
                ImageView star1 = (ImageView) view.findViewById(R.id.star_1);
                ImageView star2 = (ImageView) view.findViewById(R.id.star_2);
                ImageView star3 = (ImageView) view.findViewById(R.id.star_3);
                LevelViewUtils.setPLRating(lesson.getStars(), star1, star2, star3);
            } else {
                viewHolder.newLessonTag.setVisibility(View.VISIBLE);
                viewHolder.starLayout.setVisibility(View.GONE);
            }

            viewHolder.lessonLayout.setBackgroundResource(R.drawable.list_item_selector);
            // The listener is replaced on each bind so a recycled row opens the lesson now in that
            // position.
            viewHolder.lessonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show the lesson dialog
                    TodayLessonDialog lessonDialog = new TodayLessonDialog(activity, lesson.getModuleId(),
                            lesson.getLessonId(), lesson.getTitleI18n(language), null);
                    lessonDialog.show();
                }
            });

            // Return the view used to show the list item
            return view;
        }

        private final class LessonViewHolder {
            ImageView lessonIcon;
            TextView lessonIdText;
            LinearLayout lessonLayout;
            TextView difficultyText;
            LinearLayout starLayout;
            ImageView newLessonTag;
            View lineSeparator;
        }
    }
}
