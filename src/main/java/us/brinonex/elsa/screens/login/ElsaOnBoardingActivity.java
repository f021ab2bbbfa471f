package us.brinonex.elsa.screens.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.fonts.OpenSansSemiBoldTextView;
import us.brinonex.elsa.game.GameBuilder;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.ConversationGameScreen;
import us.brinonex.elsa.screens.widget.CustomViewPager.CirclePageIndicator;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.DotProgressBar;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Onboarding flow driven by step: 0 slides, 1 name entry, 2 native language, 3 launch. The save
 * button's meaning depends entirely on step, so each show* method must set step before the next
 * click.
 */
public class ElsaOnBoardingActivity extends ScreenBase {

    private ViewPager slidePager;
    private CirclePageIndicator pageIndicator;
    private ImageView elsaIcon;
    private Button saveButton;
    private TextView screenText;
    private Preference userManager;
    private DotProgressBar dotProgressBar;
    private EditText inputText;
    private int step = 0;
    private ListView languagesList;
    private RelativeLayout languageTitleLayout;
    private OpenSansSemiBoldTextView selectedLanguageTitle;
    private ImageView arrowView;
    private String nativeLanguage = "";
    private Handler handler;

    @Override
    protected String getScreenName() {
        return "Elsa On Boarding Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.activity_elsa_on_boarding_screen, null);
        setContentView(contentView);

        SlidesAdapter slidesAdapter = new SlidesAdapter(getSlides());
        slidePager = (ViewPager) findViewById(R.id.slider);
        slidePager.setAdapter(slidesAdapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        pageIndicator.setStrokeColor(getResources().getColor(R.color.white));
        pageIndicator.setStrokeWidth(3);
        pageIndicator.setRadius(8);
        pageIndicator.setPageColor(getResources().getColor(R.color.transparent));
        pageIndicator.setFillColor(getResources().getColor(R.color.blue_button_bg));
        pageIndicator.setViewPager(slidePager);

        elsaIcon = (ImageView) findViewById(R.id.elsa_icon);
        elsaIcon.setVisibility(View.GONE);

        saveButton = (Button) findViewById(R.id.save_button);
        screenText = (TextView) findViewById(R.id.screen_text);
        screenText.setVisibility(View.GONE);

        dotProgressBar = (DotProgressBar) findViewById(R.id.dot_progress_bar);
        userManager = GlobalContext.get(GlobalContext.PREFS);
        inputText = (EditText) findViewById(R.id.input_text);
        languagesList = (ListView) findViewById(R.id.languages_list);
        languageTitleLayout = (RelativeLayout) findViewById(R.id.language_title_layout);
        selectedLanguageTitle = (OpenSansSemiBoldTextView) findViewById(R.id.selected_language_title);
        arrowView = (ImageView) findViewById(R.id.arrow_view);
        arrowView.setRotation(90);

        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field may hold a prompt string rather than user text; clearing it on tap
                // keeps the prompt from being saved as a name or language.
                if (inputText.getText().toString().equals(getString(R.string.type_name_here))
                        || inputText.getText().toString().equals(getString(R.string.please_type_language))) {
                    inputText.setText("");
                }

                saveButton.setVisibility(View.VISIBLE);
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only step 2 feeds the typed text into nativeLanguage, and the "please type
                // language" prompt is excluded so setting it programmatically does not count as an
                // answer.
                if (step == 2 && !editable.toString().equals(getString(R.string.please_type_language))) {
                    nativeLanguage = editable.toString();
                }
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide keyboard.
                    hideKeyboard();
                }

                // Returning false lets the default IME handling still run after the keyboard is
                // hidden.
                return false;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (step) {
                    case 0:
                        // Show name input.
                        showNameInput();
                        break;

                    case 1:
                        // An empty field or the untouched prompt both count as no name.
                        if (inputText.getText().toString().equals("")
                                || inputText.getText().toString().equals(getString(R.string.type_name_here))) {
                            AlertUtils.showToast(getString(R.string.enter_your_name));
                            break;
                        }

                        // Save name.
                        UserProfile userProfile = userManager.getUserProfile();
                        // true saves the typed name; the profile may be null here, which
                        // saveUserProfile handles by creating one.
                        saveUserProfile(userProfile, true);

                        // Hide keyboard.
                        hideKeyboard();

                        // Show native language selection.
                        showLanguageSelection(contentView);
                        break;

                    case 2:
                        // Empty means nothing chosen yet, or "Other" was picked and nothing typed.
                        switch (nativeLanguage) {
                            case "":
                                AlertUtils.showToast("Enter your mother tongue");
                                break;

                            default:
                                // Save native language.
                                saveUserProfile(userManager.getUserProfile(), false);
                                launchFirstConversation();
                                break;
                        }
                        break;

                    case 3:
                        // No shown code sets step to 3.
                        launchFirstConversation();
                        break;
                }
            }
        });

        // Show continue button.
        showContinueButton();
    }

    // Hide Keyboard.
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Show name input.
    private void showNameInput() {
        step = 1;
        slidePager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        elsaIcon.setVisibility(View.VISIBLE);
        screenText.setVisibility(View.VISIBLE);
        screenText.setText(getString(R.string.tell_me_name));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.save_button_text);
        inputText.setVisibility(View.VISIBLE);
        inputText.requestFocus();
        // Places the cursor at the middle of the current text, e.g. 7 characters gives position 3.
        inputText.setSelection(inputText.getText().length() / 2);
    }

    // Show continue button.
    private void showContinueButton() {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.continue_);
    }

    // Show language selection.
    private void showLanguageSelection(View contentView) {
        // Set first so the text watcher starts recording typed input as the native language.
        step = 2;
        // Show language selection layout.
        RelativeLayout languageSelectLayout = (RelativeLayout) contentView.findViewById(R.id.language_select_layout);
        languageSelectLayout.setVisibility(View.VISIBLE);
        screenText.setText("Tell me your native language so I can personalize the lessons for you");
        inputText.setVisibility(View.GONE);
        languageTitleLayout.setVisibility(View.VISIBLE);

        final List<String> languages = getLanguageOptions();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.language_row_item, languages);
        languagesList.setAdapter(adapter);

        // Title click.
        languageTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (languagesList.getVisibility() == View.VISIBLE) {
                    collapseLanguageList(false, false);
                } else {
                    expandLanguageList();
                }
            }
        });

        languagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View cellView, int position, long id) {
                switch (position) {
                    // Index 20 is "Other": 17 sorted entries plus 3 prepended ones put it last at
                    // 20. Adding or removing a language shifts it and this case must change with
                    // it.
                    case 20:
                        // Choose "other".
                        nativeLanguage = "";
                        // Title resets to the default and nativeLanguage is cleared until the user
                        // types one.
                        collapseLanguageList(true, true);
                        inputText.setVisibility(View.VISIBLE);
                        inputText.setText(getString(R.string.please_type_language));
                        inputText.requestFocus();
                        inputText.setSelection(inputText.getText().length() / 2);
                        break;

                    default:
                        // Choose existing language.
                        nativeLanguage = languages.get(position);
                        collapseLanguageList(true, false);
                        break;
                }
            }
        });
    }

    // Launch First conversation game.
    private void launchFirstConversation() {
        saveButton.setVisibility(View.GONE);
        screenText.setText("Hello " + userManager.getUserProfile().getInputName() + ", "
                + getString(R.string.lets_have_first_conversation));
        inputText.setVisibility(View.GONE);
        languageTitleLayout.setVisibility(View.GONE);

        // Show animated dots.
        showLoadingDots();

        // Kept in a field so onDestroy can cancel the pending launch if the activity goes away
        // during the delay.
        handler = new Handler();

        // Launch the game.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dotProgressBar.stopAnimation();

                // Launch the conversation game.
                Level level = null;
                // The level manager may not be registered yet; a null result falls through to the
                // failure toast.
                if (GlobalContext.get(GlobalContext.LEVEL_MANAGER) != null) {
                    level = GlobalContext.get(GlobalContext.LEVEL_MANAGER).getLevel(LevelCategory.LOVE, 1);
                }

                if (level != null) {
                    GameSession gameSession = new GameBuilder(level.getLevelId(), level.getLevelCategory(), level.getGameType()).build();
                    // If the session cannot be built nothing happens: no toast, and the activity
                    // stays open with the save button hidden.
                    if (gameSession != null) {
                        GlobalContext.bind(GlobalContext.GAME_SESSION, gameSession);
                        Intent intent = new Intent(ElsaOnBoardingActivity.this, ConversationGameScreen.class);
                        intent.putExtra("is.convo.game.play.selected", true);
                        intent.putExtra("level.category.key", level.getLevelCategory().getCategory());
                        intent.putExtra("level.id.key", level.getLevelId());
                        startActivity(intent);

                        // Finish the activity.
                        finish();
                    }
                } else {
                    AlertUtils.showToast("Failed to load game. Please try again.");
                }
            }
        }, 4000);
    }

    // Show loading dots.
    private void showLoadingDots() {
        dotProgressBar.setVisibility(View.VISIBLE);
        dotProgressBar.setDotsCount(5);
        dotProgressBar.setColor(getResources().getColor(R.color.white));
        dotProgressBar.setFillColor(getResources().getColor(R.color.blue_button_bg));
        dotProgressBar.startAnimation();
    }


    // Collapse language list.
    private void collapseLanguageList(boolean changeTitle, boolean showDefaultTitle) {
        languagesList.setVisibility(View.GONE);

        if (changeTitle) {
            if (showDefaultTitle) {
                selectedLanguageTitle.setText(R.string.select_native_language_title);
            } else {
                selectedLanguageTitle.setText(nativeLanguage);
            }
        }

        // Show save button.
        saveButton.setVisibility(View.VISIBLE);
        arrowView.setRotation(90);
    }

    // Expand language list.
    private void expandLanguageList() {
        inputText.clearFocus();
        inputText.setVisibility(View.GONE);
        // Scrolls the list back to its first item each time it opens.
        languagesList.setSelectionAfterHeaderView();
        languagesList.setVisibility(View.VISIBLE);

        // Hide save button.
        saveButton.setVisibility(View.GONE);
        arrowView.setRotation(-90);
    }

    // Save user profile.
    private void saveUserProfile(UserProfile userProfile, boolean isName) {
        // With no stored profile a new one is created holding only the field being saved; -1L
        // fills the numeric slot.
        if (userProfile == null) {
            if (isName) {
                userProfile = new UserProfile(null, null, null, inputText.getText().toString(), null, -1L);
            } else {
                userProfile = new UserProfile(null, null, null, null, nativeLanguage, -1L);
            }
        } else {
            if (isName) {
                userProfile.setInputName(inputText.getText().toString());
            } else {
                userProfile.setNativeLanguage(nativeLanguage);
            }
        }

        // Save user profile.
        userManager.updateUserProfile(userProfile);

        // The sign-up screens read the native language from the onboarding status.
        if (!isName) {
            OnBoardingUserStatus onBoardingUserStatus = userManager.getOnBoardingUserStatus();
            onBoardingUserStatus.setNativeLanguage(nativeLanguage);
            userManager.setOnBoardingUserStatus(onBoardingUserStatus);
        }
    }

    // Get language options.
    private List<String> getLanguageOptions() {
        List<String> languageOptions = new ArrayList<>();
        languageOptions.add("Mandarin");
        languageOptions.add("Spanish");
        languageOptions.add("Hindi");
        languageOptions.add("Arabic");
        languageOptions.add("Portuguese");
        languageOptions.add("Bengali");
        languageOptions.add("Russian");
        languageOptions.add("Punjabi");
        languageOptions.add("German");
        languageOptions.add("Javanese");
        languageOptions.add("Wu");
        languageOptions.add("Malay/Indonesian");
        languageOptions.add("Telugu");
        languageOptions.add("Korean");
        languageOptions.add("French");
        languageOptions.add("Marathi");
        languageOptions.add("Tamil");

        // Sort the list alphabetically.
        Collections.sort(languageOptions, String.CASE_INSENSITIVE_ORDER);

        // Vietnamese, Japanese and English are pinned to the top in this order, and Other is
        // appended last.
        languageOptions.add(0, "Vietnamese");
        languageOptions.add(1, "Japanese");
        languageOptions.add(2, "English");
        languageOptions.add("Other");

        return languageOptions;
    }

    private List<Slide> getSlides() {
        List<Slide> slides = new ArrayList<>();
        // The first slide has an empty title and shows only its image.
        slides.add(new Slide("", R.drawable.slideshow_intro));
        slides.add(new Slide("Practice English conversations", R.drawable.slideshow_convo));
        slides.add(new Slide("Get immediate feedback", R.drawable.slideshow_word_art));
        slides.add(new Slide("Use the pronunciation dictionary to check any word", R.drawable.slideshow_ask_elsa));
        slides.add(new Slide("Earn and share your native speaker scores!", R.drawable.slideshow_results));

        return slides;
    }

    private static final class Slide {

        private final String title;
        private final int imageResId;

        private Slide(String title, int imageResId) {
            this.title = title;
            this.imageResId = imageResId;
        }
    }

    private class SlidesAdapter extends PagerAdapter {
        private final List<Slide> slides;

        SlidesAdapter(List<Slide> slides) {
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the key, so the match is by
            // identity; the cast assumes slider_item's root is a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.slider_item, container, false);

            Slide slide = slides.get(position);
            TextView textView = (TextView) layout.findViewById(R.id.slider_title);
            textView.setText(slide.title);
            ImageView imageView = (ImageView) layout.findViewById(R.id.slider_image);
            imageView.setImageResource(slide.imageResId);

            ((ViewPager) container).addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // null removes every pending callback, including the delayed game launch.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }
}
