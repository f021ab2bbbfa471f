/*
 * Opens the AskElsaActivity dictionary and fills in a word passed by the caller. When the intent
 * carries a non-empty "download.word", the word goes into input_text with the cursor after its
 * last letter.
 */
package us.brinonex.elsa.screens.home.custom.list;

import android.os.Bundle;
import android.widget.EditText;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.ask.elsa.AskElsaActivity;
import us.brinonex.elsa.utils.StringUtils;

/**
 * The dictionary, opened with the word of "download.word" already typed in.
 */
public class NewDictionaryScreenActivity extends AskElsaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String word = getIntent().getStringExtra("download.word");
        EditText inputText = findViewById(R.id.input_text);
        // A missing field or a null or empty word leaves the screen as super.onCreate built it.
        if (inputText != null && !StringUtils.isNullOrEmpty(word)) {
            inputText.setText(word);
            // The cursor goes to the end of the word, for example index 5 after "hello".
            inputText.setSelection(word.length());
        }
    }
}
