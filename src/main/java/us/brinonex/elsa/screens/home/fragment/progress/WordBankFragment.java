package us.brinonex.elsa.screens.home.fragment.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.fonts.FiraSansRegularTextView;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.model.FavoriteExercise;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.WordBankDataFetchStaus;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.summary.SearchableActivity;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.widget.GameTypeButton;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Shows the learner's saved, mispronounced and mastered items, split by game type (tab) and by
 * list (sub tab). selectedTab is 0 sounds, 1 word stress, 2 conversation; selectedSubTab is 0
 * favorites, 1 needed work, 2 mastered.
 */
public class WordBankFragment extends Fragment implements View.OnClickListener {
    private int selectedTab = 0, selectedSubTab = 0;
    private List<LearnedExercise> learnedExercises;
    private List<FavoriteExercise> favoriteExercises;
    private GameTypeButton stressTabButton, soundTabButton, conversationTabButton;
    private FiraSansRegularTextView favoritesTab;
    private View favoritesSelector, masteredSelector, neededWorkSelector;
    private ImageView circleIcon;
    private TextView circleCountView, titleView;
    private LinearLayout headingStrip;
    private SoundPlayer soundPlayer;
    private NonScrollListView wordListView;
    private GameType gameType = GameType.PRONUNCIATION;
    private View scoreLayout;
    private TextView noAttemptsMessage;
    private View searchLayout;
    /**
     * Set only in onViewCreated, so refresh does nothing while the views from onCreateView are
     * still unset.
     */
    private boolean viewReady = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Items from word event lessons are left out of every list, so they never show up in counts or
     * the empty state.
     */
    private boolean isWordEventLesson(String lessonId) {
        return !StringUtils.isNullOrEmpty(lessonId) && lessonId.contains("word_event_");
    }

    /**
     * fetchData must run before updateProgressHeader and updateListView, since both read the lists
     * it fills. updateEmptyState loads its own lists and does not depend on the selected tab.
     */
    private void refresh() {
        if (!viewReady) {
            return;
        }

        updateTabBackground(selectedTab);
        fetchData();
        updateProgressHeader(selectedSubTab);
        updateListView();
        updateEmptyState();
    }

    /**
     * Falls back to the app context when the fragment is detached. With no context at all it
     * returns the resource id itself, not a color value.
     */
    private int resolveColor(int colorRes) {
        if (isAdded()) {
            return getResources().getColor(colorRes);
        }

        if (GlobalContext.getContext() != null) {
            return GlobalContext.getContext().getResources().getColor(colorRes);
        }

        return R.color.transparent;
    }

    /**
     * The empty message is shown only when sounds, word stress, conversation and sound favorites
     * are all empty. Favorites of the other game types are not checked here.
     */
    private void updateEmptyState() {
        List<LearnedExercise> wsLearned = loadLearned(GameType.PRONUNCIATION);
        List<FavoriteExercise> favorites = loadFavorites(GameType.PRONUNCIATION);
        List<LearnedExercise> wordStressLearned = loadLearned(GameType.WORD_STRESS);
        List<LearnedExercise> convoLearned = loadLearned(GameType.CONVERSATION);
        boolean hasConvo = convoLearned != null && !convoLearned.isEmpty();
        boolean hasWs = wsLearned != null && !wsLearned.isEmpty();
        boolean hasWordStress = wordStressLearned != null && !wordStressLearned.isEmpty();
        boolean hasFavorite = favorites != null && !favorites.isEmpty();

        if (hasConvo || hasWs || hasWordStress || hasFavorite) {
            scoreLayout.setVisibility(View.VISIBLE);
            noAttemptsMessage.setVisibility(View.INVISIBLE);
        } else {
            scoreLayout.setVisibility(View.INVISIBLE);
            noAttemptsMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every tab keeps the favorites entry visible. An unknown index leaves the buttons as they
     * were.
     */
    private void updateTabBackground(int type) {
        switch (type) {
            case 0:
                soundTabButton.setTabSelected(true);
                conversationTabButton.setTabSelected(false);
                stressTabButton.setTabSelected(false);
                favoritesTab.setVisibility(View.VISIBLE);
                favoritesSelector.setVisibility(View.VISIBLE);
                break;
            case 1:
                soundTabButton.setTabSelected(false);
                conversationTabButton.setTabSelected(false);
                stressTabButton.setTabSelected(true);
                favoritesTab.setVisibility(View.VISIBLE);
                favoritesSelector.setVisibility(View.VISIBLE);
                break;

            case 2:
                soundTabButton.setTabSelected(false);
                conversationTabButton.setTabSelected(true);
                stressTabButton.setTabSelected(false);
                favoritesTab.setVisibility(View.VISIBLE);
                favoritesSelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count comes from the list that fetchData filtered for the sub tab, for example 3
     * mastered items gives "3". For sub tab 2 the colour is set on neededWorkSelector while
     * masteredSelector is the one shown.
     */
    private void updateProgressHeader(int tabId) {

        switch (tabId) {
            case 0:
                circleIcon.setImageResource(R.drawable.mastered_circle);
                favoritesSelector.setVisibility(View.VISIBLE);
                neededWorkSelector.setVisibility(View.INVISIBLE);
                masteredSelector.setVisibility(View.INVISIBLE);
                headingStrip.setVisibility(View.GONE);
                titleView.setText(R.string.my_saved_words);
                circleCountView.setText(String.valueOf(favoriteExercises.size()));
                favoritesSelector.setBackgroundResource(R.color.tab_wb_mastered);
                circleCountView.setTextColor(resolveColor(R.color.tab_wb_mastered));
                break;
            case 1:
                circleIcon.setImageResource(R.drawable.needed_work_circle);
                neededWorkSelector.setVisibility(View.VISIBLE);
                neededWorkSelector.setBackgroundResource(R.color.tab_wb_needed_work);
                masteredSelector.setVisibility(View.INVISIBLE);
                favoritesSelector.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.mispronounced);
                circleCountView.setTextColor(resolveColor(R.color.tab_wb_needed_work));
                circleCountView.setText(String.valueOf(learnedExercises.size()));
                headingStrip.setVisibility(View.VISIBLE);
                break;
            case 2:
                circleIcon.setImageResource(R.drawable.mastered_circle);
                neededWorkSelector.setVisibility(View.INVISIBLE);
                favoritesSelector.setVisibility(View.INVISIBLE);
                masteredSelector.setVisibility(View.VISIBLE);
                titleView.setText(R.string.items_mastered);
                circleCountView.setText(String.valueOf(learnedExercises.size()));
                neededWorkSelector.setBackgroundResource(R.color.tab_wb_mastered);
                circleCountView.setTextColor(resolveColor(R.color.tab_wb_mastered));
                headingStrip.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Learned items are kept or dropped by score for the current sub tab. Favorites are never
     * filtered by score.
     */
    private void fetchData() {
        // If master option is selected.
        final boolean isMaster = selectedSubTab == 2;

        // Load learned exercise list.
        List<LearnedExercise> learnedExerciseList = loadLearned(gameType);
        learnedExercises = filterByScore(learnedExerciseList, isMaster);

        // Load favorite exercise
        favoriteExercises = loadFavorites(gameType);
    }

    /**
     * A new SoundPlayer and adapter are made on every call, so each tab switch rebuilds the list
     * from the current fields.
     */
    private void updateListView() {
        soundPlayer = new SoundPlayer(getActivity());
        if (selectedSubTab == 0) {
            WordBankFavoritesAdapter favoritesAdapter = new WordBankFavoritesAdapter(getActivity(), soundPlayer, R.layout.favorite_list_item,
                    favoriteExercises, false, "", getString(R.string.my_saved_words));
            wordListView.setAdapter(favoritesAdapter);
        } else {
            int tabID = selectedSubTab == 1 ? R.string.mispronounced : R.string.mastered;
            WordBankProgressAdapter wordBankAdapter = new WordBankProgressAdapter(getActivity(), soundPlayer, R.layout.word_list_item,
                    learnedExercises, false, "",  getString(tabID));
            // Assign adapter.
            wordListView.setAdapter(wordBankAdapter);
        }
        // Refresh view.
        wordListView.invalidate();

    }

    /**
     * Every path, including search and unknown ids, ends by reloading and redrawing the lists.
     * Switching game type always goes back to favorites, which is why the favorites event is
     * logged with it.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        switch (v.getId()) {
            case R.id.btWordSound:
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_WORD_SOUND_TAB_BUTTON_PRESS);
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_FAVORITES_BUTTON_PRESS);
                }
                // Only the tab buttons are redrawn here; the sub tab header is redrawn after the
                // switch.
                selectedTab = 0;
                selectedSubTab = 0;
                gameType = GameType.PRONUNCIATION;
                updateTabBackground(selectedTab);

                break;
            case R.id.btWordStress:
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_WORD_STRESS_TAB_BUTTON_PRESS);
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_FAVORITES_BUTTON_PRESS);
                }
                selectedTab = 1;
                selectedSubTab = 0;
                gameType = GameType.WORD_STRESS;
                updateTabBackground(selectedTab);

                break;
            case R.id.btConversation:
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_CONVERSATION_TAB_BUTTON_PRESS);
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_FAVORITES_BUTTON_PRESS);
                }
                selectedTab = 2;
                selectedSubTab = 0;
                gameType = GameType.CONVERSATION;
                updateTabBackground(selectedTab);

                break;
            case R.id.btNeededWork:
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_NEEDED_WORK_BUTTON_PRESS);
                }
                selectedSubTab = 1;
                break;
            case R.id.btFavorites:
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_FAVORITES_BUTTON_PRESS);
                }
                selectedSubTab = 0;
                break;
            case R.id.btMastered:
                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_MASTERED_BUTTON_PRESS);
                }
                selectedSubTab = 2;
                break;

            case R.id.layout_search:
                // Search opens only when the list on screen has items.
                if (selectedSubTab == 0 && ListUtils.isNullOrEmpty(favoriteExercises)) {
                    return;
                }

                if (selectedSubTab != 0 && ListUtils.isNullOrEmpty(learnedExercises)) {
                    return;
                }

                if (analyticsTracker != null) {
                    analyticsTracker.recordEvent(AnalyticsEvent.WORD_BANK_FRAGMENT_SEARCH_BUTTON_PRESS);
                }

                Intent searchPhrase = new Intent(getContext(), SearchableActivity.class);
                // The extras tell the search screen which list to search. When both flags are
                // false it means needed work.
                searchPhrase.putExtra("game.type.key", gameType.getGameType());
                searchPhrase.putExtra("word.bank.master", selectedSubTab == 2);
                searchPhrase.putExtra("word.bank.favorites", selectedSubTab == 0);
                startActivity(searchPhrase);
                break;

            default:
                break;
        }

        fetchData();
        updateProgressHeader(selectedSubTab);
        updateListView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The scores stay hidden until updateEmptyState finds data.
        View view = inflater.inflate(R.layout.fragment_wordbank, container, false);

        // Select favorites by default
        selectedSubTab = 0;
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        circleIcon = (ImageView) view.findViewById(R.id.ivCircle);
        circleCountView = (TextView) view.findViewById(R.id.tvCircleNo);
        soundTabButton = (GameTypeButton) view.findViewById(R.id.btWordSound);
        stressTabButton = (GameTypeButton) view.findViewById(R.id.btWordStress);
        conversationTabButton = (GameTypeButton) view.findViewById(R.id.btConversation);
        favoritesTab =  view.findViewById(R.id.btFavorites);
        neededWorkSelector = view.findViewById(R.id.btNeededWorkSelected);
        masteredSelector = view.findViewById(R.id.btMasteredSelected);
        favoritesSelector = view.findViewById(R.id.btFavoritesSelected);
        wordListView = (NonScrollListView) view.findViewById(R.id.word_list);
        View neededWorkButton = view.findViewById(R.id.btNeededWork);
        View masteredWordButton = view.findViewById(R.id.btMastered);
        scoreLayout = view.findViewById(R.id.layoutScore);
        scoreLayout.setVisibility(View.INVISIBLE);
        noAttemptsMessage = (TextView) view.findViewById(R.id.naMessage);
        searchLayout = view.findViewById(R.id.layout_search);
        headingStrip = view.findViewById(R.id.heading_strip);
        // Click listener.
        neededWorkButton.setOnClickListener(this);
        masteredWordButton.setOnClickListener(this);
        favoritesTab.setOnClickListener(this);
        stressTabButton.setOnClickListener(this);
        soundTabButton.setOnClickListener(this);
        conversationTabButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
    }

    /**
     * Redraws first and then logs the current tab and sub tab. If the word bank data is not yet
     * fully fetched, it shows a modal loader and fetches again. With no preferences or no screen,
     * it only redraws.
     */
    public void onWordBankSelected(ScreenBase screen) {
        refresh();

        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        AnalyticsEvent event = AnalyticsEvent.WORD_BANK_FRAGMENT_WORD_SOUND_TAB_BUTTON_PRESS;
        if (selectedTab == 1) {
            event = AnalyticsEvent.WORD_BANK_FRAGMENT_WORD_STRESS_TAB_BUTTON_PRESS;
        } else if (selectedTab == 2) {
            event = AnalyticsEvent.WORD_BANK_FRAGMENT_CONVERSATION_TAB_BUTTON_PRESS;
        }

        AnalyticsEvent subEvent = AnalyticsEvent.WORD_BANK_FRAGMENT_NEEDED_WORK_BUTTON_PRESS;

        if (selectedSubTab == 0) {
            subEvent = AnalyticsEvent.WORD_BANK_FRAGMENT_FAVORITES_BUTTON_PRESS;
        } else if (selectedSubTab == 2) {
            subEvent = AnalyticsEvent.WORD_BANK_FRAGMENT_MASTERED_BUTTON_PRESS;
        }

        if (tracker != null) {
            tracker.recordEvent(event);
            tracker.recordEvent(subEvent);
        }

        final Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference != null) {
            WordBankDataFetchStaus status = preference.getStatus();
            if (status != null && status.isFullyFetched()) {
                return;
            }

            if (screen == null) {
                return;
            }

            // The dialog cannot be cancelled, so the user waits until the fetch either succeeds or
            // fails.
            final CustomProgressDialog dialog = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();

            WordBankDataFetcher fetcher = new WordBankDataFetcher(screen, status);
            fetcher.fetchAll(new SuccessFailureCallback() {
                @Override
                public void onSuccess() {
                    // Both callbacks do nothing once the activity has closed, so the dialog and
                    // views are not touched after that.
                    if (screen.isActivityClosed()) {
                        return;
                    }

                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            refresh();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    if (screen.isActivityClosed()) {
                        return;
                    }

                    // On failure it still redraws, so whatever data is stored locally is shown.
                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            refresh();
                        }
                    });
                }
            });
        }
    }

    /**
     * Without a learning engine this returns an empty list, which counts as "no data". The
     * conversation tab also takes video conversation items.
     */
    private List<FavoriteExercise> loadFavorites(GameType gameType) {
        List<FavoriteExercise> filteredList = new ArrayList<>();

        // Get learning engine.
        if (GlobalContext.get(GlobalContext.LEARNING_ENGINE) == null) {
            return filteredList;
        }

        List<FavoriteExercise> list = GlobalContext.get(GlobalContext.LEARNING_ENGINE).getFavoriteExercises();

        for (FavoriteExercise l : list) {
            boolean matchedGameType = gameType == GameType.CONVERSATION
                    ? l.getGameType().equals(GameType.CONVERSATION.getGameType()) || l.getGameType().equals(GameType.VIDEO_CONVERSATION.getGameType())
                    : l.getGameType().equals(gameType.getGameType());
            // Filter by game type, skipping word event lessons
            if (!isWordEventLesson(l.getLessonId()) && matchedGameType) {
                filteredList.add(l);
            }
        }
        return filteredList;
    }

    /**
     * Uses the same game type and word event filtering as loadFavorites, but on the summary
     * exercises.
     */
    private List<LearnedExercise> loadLearned(GameType gameType) {
        List<LearnedExercise> filteredList = new ArrayList<>();

        // Get learning engine.
        if (GlobalContext.get(GlobalContext.LEARNING_ENGINE) == null) {
            return filteredList;
        }

        List<LearnedExercise> list = GlobalContext.get(GlobalContext.LEARNING_ENGINE).getSummaryExercises();

        for (LearnedExercise l : list) {
            boolean matchedGameType = gameType == GameType.CONVERSATION
                    ? l.getGameType().equals(GameType.CONVERSATION.getGameType()) || l.getGameType().equals(GameType.VIDEO_CONVERSATION.getGameType())
                    : l.getGameType().equals(gameType.getGameType());
            // Filter by game type, skipping word event lessons
            if (!isWordEventLesson(l.getLessonId()) && matchedGameType) {
                filteredList.add(l);
            }
        }
        return filteredList;
    }


    /**
     * Mastered keeps CORRECT scores only. The other lists keep INCORRECT and ALMOST_CORRECT. Any
     * other score type is always dropped.
     */
    private List<LearnedExercise> filterByScore(List<LearnedExercise> list, boolean isMaster) {
        List<LearnedExercise> filteredList = new ArrayList<>();

        for (LearnedExercise l : list) {
            //Check if mastered option is selected then just show all success exercise else show incorrect and almost correct exercise
            if (isMaster) {
                if (l.getScoreType().equals(ScoreType.CORRECT.getScoreType())) {
                    filteredList.add(l);
                }
            } else {
                if (l.getScoreType().equals(ScoreType.INCORRECT.getScoreType()) ||
                        l.getScoreType().equals(ScoreType.ALMOST_CORRECT.getScoreType())) {
                    filteredList.add(l);
                }
            }
        }
        return filteredList;
    }
}
