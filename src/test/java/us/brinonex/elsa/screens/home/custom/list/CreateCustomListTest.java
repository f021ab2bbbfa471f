/*
 * Exercises the custom-list creator, its practice screen and the "My lists" screens for a
 * signed-in user against local servers, reading Firestore back directly to check what was stored.
 * setUp starts the servers, launches the signed-in user and waits for the list tags, which the tag
 * page needs before a tag can be picked. The creator is a three-page ViewPager of name, tag and
 * phrases, whose fragments page() finds by type. createList, addPhrase and openOnlyListFromMyLists
 * drive these pages and are shared by the tests. waitUntil pairs OpenScreen.waitFor with a looper
 * drain, so posted UI updates are applied before each check.
 */
package us.brinonex.elsa.screens.home.custom.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.firestore.CustomListFirestoreHelper;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.custom.list.PracticeCutomListScreen;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * Creating a custom list: an empty name is refused, a named list with a tag is stored, a phrase
 * looked up in the dictionary is added, and "study" opens the practice screen on that list, which scores the
 * phrases said into it for the list's rows and opens again at the first unplayed phrase. A
 * created list opens from "My lists" with its phrases, and its author removes it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class CreateCustomListTest {
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        SignedInAnn.launchSignedIn();
        // The tags load asynchronously after sign-in, so every test starts only once they are
        // present.
        waitForListTags();
    }

    /** Waits for the signed-in user's list helper to load the study-set tags the Firestore stand-in holds. */
    public static void waitForListTags() throws InterruptedException {
        CustomListFirestoreHelper helper = CustomListFirestoreHelper.Companion.getFireStoreHelper();
        // More than one tag must be present before the wait ends.
        waitUntil(() -> helper.getListTag().size() > 1);
    }

    /** Names a new list on the creator screen the intent opens, files it under the tag and waits until it is stored. */
    public static CreateListScreenActivity createList(Intent intent, String name) throws InterruptedException {
        CreateListScreenActivity screen = Robolectric.buildActivity(CreateListScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The name page is found by fragment type, not by pager position.
        View namePage = page(screen, CreateNameFragment.class);
        ((EditText) namePage.findViewById(R.id.list_name_edittext)).setText(name);
        namePage.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tagPage = page(screen, SelectCategoryTagFragment.class);
        ((ViewGroup) tagPage.findViewById(R.id.tags_layout)).getChildAt(0).findViewById(R.id.tag).performClick();
        tagPage.findViewById(R.id.continue_button).performClick();
        TextView listName = page(screen, AddPhrasesFragment.class).findViewById(R.id.list_name);
        // contentEquals compares with the TextView's text without converting it first.
        waitUntil(() -> name.contentEquals(listName.getText()));
        return screen;
    }

    /** Adds a phrase looked up in the dictionary to the list on the creator's phrases page. */
    private static void addPhrase(CreateListScreenActivity screen, String phrase) throws InterruptedException {
        View phrasesPage = page(screen, AddPhrasesFragment.class);
        // The add button opens the search, and done runs the dictionary lookup.
        phrasesPage.findViewById(R.id.blue_add_phrases_button).performClick();
        ((EditText) phrasesPage.findViewById(R.id.search_edit)).setText(phrase);
        phrasesPage.findViewById(R.id.done_button).performClick();
        View searchResult = phrasesPage.findViewById(R.id.search_phrase_layout);
        // The found phrase is added only after its result row becomes visible.
        waitUntil(() -> searchResult.getVisibility() == View.VISIBLE);
        phrasesPage.findViewById(R.id.add_searched_phrase).performClick();
        View study = phrasesPage.findViewById(R.id.study_the_set_button);
        // The study button becoming visible signals that the list now holds the phrase.
        waitUntil(() -> study.getVisibility() == View.VISIBLE);
    }

    /** Opens "My lists" and taps its only row, which opens the list screen for a result. */
    private static UserListScreenActivity openOnlyListFromMyLists(MyCustomListScreenActivity myLists) throws InterruptedException {
        RecyclerView rows = myLists.findViewById(R.id.rv_my_lists);
        // Waits for exactly one list and for its row to be bound, so the click has a view to act
        // on.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(myLists).getNextStartedActivityForResult();
        assertEquals(UserListScreenActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The list screen is started for a result with request code 2.
        assertEquals(2, opened.requestCode);
        return Robolectric.buildActivity(UserListScreenActivity.class, opened.intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        OpenScreen.waitFor(done);
        // The drain runs any UI work posted while the condition was met.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first attached fragment of that type, and throws AssertionError
     * naming the type when none is attached.
     */
    static View page(CreateListScreenActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void namedListWithAPhraseIsStudied() throws Exception {
        CreateListScreenActivity screen = Robolectric.buildActivity(CreateListScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateListScreenActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.view_pager);

        View namePage = page(screen, CreateNameFragment.class);
        // With the name empty, continue shows the warning and the pager stays on page 0.
        namePage.findViewById(R.id.continue_button).performClick();
        assertEquals(View.VISIBLE, namePage.findViewById(R.id.warning_box).getVisibility());
        assertEquals("Enter a name for the list.", ((TextView) namePage.findViewById(R.id.warning_text)).getText().toString());
        assertEquals(0, pager.getCurrentItem());

        ((EditText) namePage.findViewById(R.id.list_name_edittext)).setText("Kitchen words");
        namePage.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-empty name advances the pager to the tag page, index 1.
        assertEquals(1, pager.getCurrentItem());

        View tagPage = page(screen, SelectCategoryTagFragment.class);
        ((ViewGroup) tagPage.findViewById(R.id.tags_layout)).getChildAt(0).findViewById(R.id.tag).performClick();
        tagPage.findViewById(R.id.continue_button).performClick();
        View phrasesPage = page(screen, AddPhrasesFragment.class);
        TextView listName = phrasesPage.findViewById(R.id.list_name);
        // The phrases page shows the name asynchronously, once the list exists.
        waitUntil(() -> "Kitchen words".contentEquals(listName.getText()));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Kitchen words", listName.getText().toString());

        addPhrase(screen, "a cup of tea");
        View study = phrasesPage.findViewById(R.id.study_the_set_button);
        assertEquals(View.VISIBLE, study.getVisibility());

        String listId = screen.getCustomList().getListId();
        // The stored list document holds the name and the chosen tag's id.
        DocumentSnapshot stored = FirebaseFirestore.getInstance().collection("custom_list").document(listId).get().getResult();
        assertEquals("Kitchen words", stored.getString("name"));
        assertEquals("travel", stored.getString("tag_id"));
        List<DocumentSnapshot> phrases = FirebaseFirestore.getInstance()
                .collection("custom_list/" + listId + "/phrases").get().getResult().getDocuments();
        assertEquals(1, phrases.size());
        // Only one phrase is stored so far, compared after trimming surrounding whitespace.
        assertEquals("a cup of tea", phrases.get(0).getString("phrase").trim());

        addPhrase(screen, "a glass of water");
        addPhrase(screen, "a slice of bread");
        // With three phrases added, study starts PracticeCutomListScreen with the list id as
        // "custom.list.id".
        study.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PracticeCutomListScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(listId, started.getStringExtra("custom.list.id"));
        // The creator is still showing after study starts.
        assertTrue(screen.findViewById(R.id.create_list_title) != null);

        // Study scores the first two phrases by the speech server and is closed; the set's rows show their scores.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        PracticeCutomListScreen practice = Robolectric.buildActivity(PracticeCutomListScreen.class, started).setup().get();
        String first = sayPhrase(practice);
        practice.findViewById(R.id.tv_practice_next).performClick();
        String second = sayPhrase(practice);
        practice.findViewById(R.id.tv_practice_close).performClick();
        // Robolectric does not return results between activities, so the practice screen's cancel
        // is delivered to the creator by hand, and that refreshes the rows.
        shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        RecyclerView rows = phrasesPage.findViewById(R.id.phrases_list);
        OpenScreen.layOut(rows);
        // Rows 0 and 1 show the scores seen on the practice screen, and the unplayed row 2 shows
        // "0%".
        assertEquals(first, rowScore(rows, 0));
        assertEquals(second, rowScore(rows, 1));
        assertEquals("0%", rowScore(rows, 2));

        // Study again starts at the phrase not yet played.
        study.performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        PracticeCutomListScreen reopened = Robolectric.buildActivity(PracticeCutomListScreen.class, again).setup().get();
        // The first two phrases were played, so the reopened screen starts at the third.
        assertEquals("Phrase 3 of 3", ((TextView) reopened.findViewById(R.id.tv_practice_progress)).getText().toString());
    }

    /** Says the phrase on the study screen and returns the score it shows, which must be above zero. */
    private static String sayPhrase(PracticeCutomListScreen practice) throws InterruptedException {
        View record = practice.findViewById(R.id.record_button);
        TextView score = practice.findViewById(R.id.tv_practice_score);
        record.performClick();
        RealTimeMicrophone.waitFor(2500);
        record.performClick();
        // Polls in 20 ms steps, up to 300 times (about 6 s), until the score is shown.
        for (int i = 0; i < 300 && score.getVisibility() != View.VISIBLE; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        // The regex accepts only a non-zero percentage without a leading zero, such as "87%"; "0%"
        // and "05%" fail.
        assertTrue(score.getText().toString(), score.getText().toString().matches("[1-9][0-9]*%"));
        return score.getText().toString();
    }

    private static String rowScore(RecyclerView rows, int position) {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.score_percentage)).getText().toString();
    }

    @Test
    public void createdListOpensFromMyListsWithItsPhrases() throws Exception {
        CreateListScreenActivity screen = createList(new Intent(RuntimeEnvironment.getApplication(), CreateListScreenActivity.class), "Kitchen words");
        addPhrase(screen, "a cup of tea");
        // The creator is finished before "My lists" opens, so only the new list's screens are
        // live.
        screen.finish();

        MyCustomListScreenActivity myLists = Robolectric.buildActivity(MyCustomListScreenActivity.class).setup().get();
        UserListScreenActivity list = openOnlyListFromMyLists(myLists);
        ViewGroup phrases = list.findViewById(R.id.ll_phrases);
        // The phrase rows load asynchronously, so the check waits for the one phrase.
        waitUntil(() -> phrases.getChildCount() == 1);
        assertEquals("a cup of tea", ((TextView) phrases.getChildAt(0)).getText().toString().trim());
    }

    @Test
    public void theAuthorRemovesAList() throws Exception {
        String listId = createList(new Intent(RuntimeEnvironment.getApplication(), CreateListScreenActivity.class), "Kitchen words")
                .getCustomList().getListId();
        MyCustomListScreenActivity myLists = Robolectric.buildActivity(MyCustomListScreenActivity.class).setup().get();
        UserListScreenActivity list = openOnlyListFromMyLists(myLists);

        list.findViewById(R.id.remove_list_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(list::isFinishing);
        // The removed list finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // The result is delivered to "My lists" by hand, as Robolectric does not route it.
        shadowOf(myLists).receiveResult(new Intent(myLists, UserListScreenActivity.class), Activity.RESULT_OK, null);
        RecyclerView rows = myLists.findViewById(R.id.rv_my_lists);
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, rows.getAdapter().getItemCount());
        // Deletion finishes asynchronously, so the document is polled until it no longer exists.
        waitUntil(() -> !FirebaseFirestore.getInstance().collection("custom_list").document(listId).get().getResult().exists());
        assertFalse(FirebaseFirestore.getInstance().collection("custom_list").document(listId).get().getResult().exists());
    }
}
