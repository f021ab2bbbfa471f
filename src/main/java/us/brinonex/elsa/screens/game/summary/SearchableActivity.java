package us.brinonex.elsa.screens.game.summary;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.data.words.Word;
import us.brinonex.elsa.data.words.WordStore;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.game.GameType;

/**
 * Used to display screen for searching for words.
 */
public class SearchableActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private ListView resultsList;
    /**
     * Starts empty so the first showResults call matches every word of the game type.
     */
    private String query = "";
    private AudioPlayer audioPlayer;
    private String gameType;
    private WordStore wordStore;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchable_screen);
        // May be null if the launching intent omits the extra. GameType.from then receives null
        // when filtering.
        gameType = getIntent().getStringExtra("game.type.key");
        wordStore = new WordStore(GlobalContext.get(GlobalContext.LEARNING_ENGINE),
                getIntent().getBooleanExtra("word.bank.master", false), getIntent().getBooleanExtra("word.bank.favorites", false));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        audioPlayer = new AudioPlayer(this);
        resultsList = (ListView) findViewById(R.id.search_list);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setOnQueryTextListener(this);

        // Expands the search field at once so the keyboard and query box are ready without a tap
        // on the icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);

        // Fills the list with the unfiltered words before the user types, since onCreate never
        // populates it.
        showResults(query);

        ComponentName cn = new ComponentName(this, SearchableActivity.class);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only reports the query or suggestion with a toast. The result list is driven by
        // onQueryTextChange instead.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String searchQuery = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(this, "Searching by: " + searchQuery, Toast.LENGTH_SHORT).show();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String data = intent.getDataString();
            Toast.makeText(this, "Suggestion: " + data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit handling. Filtering already
        // happened while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText;
        showResults(query);
        return false;
    }

    private void showResults(String query) {
        // A new adapter is built for each query rather than filtering the existing one, so no
        // state carries over between queries.
        WordListAdapter adapter = new WordListAdapter(this, audioPlayer, R.layout.word_list_item,
                filterByQuery(query), true, query, false);
        resultsList.setAdapter(adapter);
        resultsList.invalidate();
    }

    private List<Word> filterByQuery(String query) {
        List<Word> filteredList = new ArrayList<>();
        List<Word> allWordList = getWordsForGame(GameType.from(gameType));

        for (Word word : allWordList) {
            // Substring match after lowercasing both sides. An empty query is contained in every
            // word, so all words match.
            if (word.getWord().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(word);
            }
        }

        return filteredList;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any word audio started from the list so it does not keep playing after the screen
        // is hidden.
        audioPlayer.stop();
    }

    public List<Word> getWordsForGame(GameType gameType) {
        List<Word> allWords = wordStore.getWords();

        List<Word> gameWords = new ArrayList<>();
        for(Word word : allWords) {
            // Compares the string form of the game type. Words with a null game type would throw
            // here.
            if(word.getGameType().equals(gameType.getGameType())) {
                gameWords.add(word);
            }
        }
        return gameWords;
    }
}
