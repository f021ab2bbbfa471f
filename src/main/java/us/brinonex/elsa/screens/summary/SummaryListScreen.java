package us.brinonex.elsa.screens.summary;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.game.GameType;

/**
 * This class displays Word bank screen.
 */

public class SummaryListScreen extends AppCompatActivity {
    //Selected category.
    private String selectedCategory;
    //Flag used to determine if "mastered" tab is selected or not.
    private boolean showingMastered;
    //Word list layout.
    private LinearLayout wordListLayout;
    //Tab line.
    private View neededWorkTabLine, masteredTabLine;
    //Tags for tab lines.
    private TextView neededWorkTag, masteredTag;
    //Layout used to displayed selected category.
    private RelativeLayout titleLayout;
    //Search box.
    private RelativeLayout searchLayout;
    //Sound player.
    private AudioPlayer soundPlayer;

    /**
     * Creates the sound player, sets the "Sound" category and the needed-work tab as defaults,
     * wires every click listener, then loads the word bank once for those defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_bank_screen);
        getSupportActionBar().hide();

        // The player is stopped in onStop and is handed to each SummaryDataLoader, so one instance
        // serves every reload of the list.
        soundPlayer = new AudioPlayer(this);
        //Default category.
        selectedCategory = "Sound";
        //Show the needed work tab by default.
        showingMastered = false;

        //Back button click listener.
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Search button click listener.
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SummaryListScreen.this, SearchableActivity.class);
                // The search screen receives the game type of the category that is selected when
                // the button is pressed, not of any category still only highlighted in the open
                // dropdown.
                intent.putExtra("game.type.key", categoryToGameType(selectedCategory).getGameType());
                startActivity(intent);
            }
        });

        //Category dropdown list.
        final ListView categoryList = (ListView) findViewById(R.id.category_list);

        //Selected category.
        final TextView selectedCategoryView = (TextView) findViewById(R.id.selected_category);

        //Category list items.
        final String[] categories = new String[]{"Sound", "Stress"};

        //Provide the list of categories to the adapter.
        categoryList.setAdapter(new ArrayAdapter<String>(this, R.layout.category_list_view_row_item, categories));

        //Category layout that contains the TextView that shows the selected category.
        RelativeLayout categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);

        //Title layout.
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        //Category layout click listener.
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide category list if visible and vice versa.
                if (categoryList.getVisibility() == View.VISIBLE) {
                    //Store selected category
                    selectedCategory = selectedCategoryView.getText().toString();
                    // Closing the dropdown by tapping the header again keeps whatever text the
                    // header already shows; passing false leaves that text untouched, but the tabs
                    // are still reset and the list reloaded.
                    updateCategoryView(categoryList, selectedCategoryView, false);
                } else {
                    showCategoryList(categoryList);
                }
            }
        });

        //Listener called when the category item is clicked.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //Get selected category.
                selectedCategory = categories[position];
                // Passing true writes the tapped category into the header, which the header-close
                // path relies on when it reads that text back as the selection.
                updateCategoryView(categoryList, selectedCategoryView, true);
            }
        });

        //Tab layout.
        wordListLayout = (LinearLayout) findViewById(R.id.tab_word_list_layout);
        // These views must be found before updateTabs is first called just below, which
        // dereferences all four of them.
        neededWorkTabLine = findViewById(R.id.needed_work_tab_line);
        masteredTabLine = findViewById(R.id.mastered_tab_line);
        neededWorkTag = (TextView) findViewById(R.id.needed_work_tag);
        masteredTag = (TextView) findViewById(R.id.mastered_tag);

        //Update tabs.
        updateTabs(false);

        //Needed work click listener.
        LinearLayout neededWorkLayout = (LinearLayout) findViewById(R.id.needed_work_layout);
        neededWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabs(false);
                showingMastered = false;
                // The flag is set before loading because loadSummaryList reads showingMastered to
                // choose which list to fetch.
                loadSummaryList();
            }
        });

        //Mastered click listener.
        LinearLayout masteredLayout = (LinearLayout) findViewById(R.id.mastered_layout);
        masteredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabs(true);
                showingMastered = true;
                // The same order matters here: with the flag set after the load, the needed-work
                // list would be shown under the mastered tab.
                loadSummaryList();
            }
        });

        //Load word bank.
        loadSummaryList();
    }

    /**
     * Draws the selected tab with a 6 pixel coloured line and bold white label, and the other with
     * a 2 pixel strip-coloured line and normal label; the line is red for needed work and green
     * for mastered.
     */
    private void updateTabs(boolean mastered) {
        neededWorkTabLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                mastered ? 2 : 6));
        neededWorkTabLine.setBackgroundColor(getResources().getColor(mastered ?
                R.color.tab_strip_color : R.color.tab_indicator_red_color));
        neededWorkTag.setTextColor(getResources().getColorStateList(mastered ?
                R.color.tab_strip_color : R.color.white));
        neededWorkTag.setTypeface(null, mastered ? Typeface.NORMAL : Typeface.BOLD);

        masteredTabLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                mastered ? 6 : 2));
        masteredTabLine.setBackgroundColor(getResources().getColor(mastered ?
                R.color.tab_indicator_green_color : R.color.tab_strip_color));
        masteredTag.setTextColor(getResources().getColorStateList(mastered ?
                R.color.white : R.color.tab_strip_color));
        masteredTag.setTypeface(null, mastered ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Closes the dropdown and shows the title again, then applies the category in
     * selectedCategory, which callers set before calling.
     */
    private void updateCategoryView(ListView categoryList, TextView selectedCategoryView, boolean intentional) {
        titleLayout.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);

        //If intonation disable search and hide the word list.
        if (selectedCategory.equals("Intonation")) {
            searchLayout.setClickable(false);
            wordListLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setClickable(true);
            wordListLayout.setVisibility(View.VISIBLE);

            //Reset to the needed work tab and reload the word bank.
            showingMastered = false;
            // Changing category always drops back to the needed-work tab, even when the mastered
            // tab was open.
            updateTabs(showingMastered);
            loadSummaryList();
        }

        //Set the category view.
        if (intentional) {
            selectedCategoryView.setText(selectedCategory);
        }
    }

    /**
     * Opening the dropdown hides the title, because the list is shown in its place.
     */
    private void showCategoryList(ListView categoryList) {
        //Select the first item of the list.
        categoryList.setSelectionAfterHeaderView();
        //Finally display the list as dropdown list.
        categoryList.setVisibility(View.VISIBLE);
        //Hide text title.
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Any name other than "Sound" or "Stress", including "Intonation", falls back to
     * SENTENCE_STRESS. A null category throws here.
     */
    private GameType categoryToGameType(String category) {
        return category.equals("Sound") ? GameType.WORD_ART :
                (category.equals("Stress") ? GameType.WORD_STRESS :
                        GameType.SENTENCE_STRESS);
    }

    //Load the summary list based on gameType (category) and session type.
    private void loadSummaryList() {
        // A new loader is built for each reload, using the current category and tab at the moment
        // of the call.
        SummaryDataLoader loader = new SummaryDataLoader(this, categoryToGameType(selectedCategory).getGameType(), showingMastered, soundPlayer);
        loader.load();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //Stop the word bank sound player.
        soundPlayer.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result reloads the list whatever its request or result code. The search
        // screen is started with startActivity, so it does not lead here.
        loadSummaryList();
    }
}
