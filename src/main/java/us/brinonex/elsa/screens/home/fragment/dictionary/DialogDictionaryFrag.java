package us.brinonex.elsa.screens.home.fragment.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.helper.DictionaryHelper;
import us.brinonex.elsa.screens.widget.CustomFiraSansRegularEditText;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Full-screen dialog holding the dictionary search field. The text to show comes from sendData,
 * and the host learns of closing through Callbacks.
 */
public class DialogDictionaryFrag extends DialogFragment {

    private String initialWord;
    private Callbacks callbacks;
    private CustomFiraSansRegularEditText searchEditText;

    public interface Callbacks {
        void closed();
    }

    /**
     * Needed because sendData may run before the view exists; onViewCreated applies the stored
     * word later.
     */
    private void setSearchText(String text){
        if(searchEditText == null){
            return;
        }

        searchEditText.setText(text);
    }

    private void deleteSearchAudio(){
        // The file name is appended straight onto the directory path with no separator.
        File searchAudioFile = new File(FileUtils.getUserSearchDirectory().getAbsolutePath() + "search.mp3");
        if(searchAudioFile.exists()) {
            FileUtils.deleteFile(searchAudioFile.getAbsolutePath());
        }
    }

    public String getUpdatedWord() {
        return searchEditText != null ? searchEditText.getText().toString() : "";
    }

    /**
     * Callbacks are kept as a plain field. They are not restored after recreation, so a recreated
     * dialog will not report closing.
     */
    public void init(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_dictionary, container, false);

        // Remove dialog title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity's soft-input mode is reset only when a callback was registered.
        if (callbacks != null) {
            callbacks.closed();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // searchEditText is assumed to be bound here, which onViewCreated guarantees once it
            // has run.
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Show the keyboard for the search field
        Handler handler = new Handler();
        final long delayMills = 200;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMills);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.background_dialog_fragment_search_dictionary)));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Cancel popup
        LinearLayout dialogView = (LinearLayout) view.findViewById(R.id.dictionary_screen_layout);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                // Tapping the root layout closes the dialog. The state-loss variant lets this work
                // even after state has been saved.
                dismissAllowingStateLoss();

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }
        });

        searchEditText = (CustomFiraSansRegularEditText) view.findViewById(R.id.tvSearhDictionary);
        searchEditText.setTextColor(getResources().getColor(R.color.black));

        // With no initial word, the search field is left empty.
        if (initialWord != null) {
            setSearchText(initialWord);
            searchEditText.setSelection(searchEditText.getText().length());
        }

        //Setup button widget
        Button searchBtn = (Button) view.findViewById(R.id.btnSpeakIt);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameTyped = searchEditText.getText().toString();
                if (StringUtils.isNullOrEmpty(nameTyped)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.text_search_empty), Toast.LENGTH_LONG).show();
                    return;
                }

                //Checking special character
                //Must contain at least one letter or digit.
                String regex = "[a-zA-Z0-9]";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(nameTyped);
                if (!m.find()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.special_character_message), Toast.LENGTH_LONG).show();
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }

                deleteSearchAudio();

                // Text that equals a prompt string is treated as no input.
                if(nameTyped.equals(getActivity().getString(R.string.type_name_here)) ||
                        nameTyped.equals(getActivity().getString(R.string.please_type_language))) {
                    AlertUtils.showShortToast("No input found");
                } else if (!StringUtils.isNullOrEmpty(searchEditText.getText().toString())) {
                    new DictionaryHelper(DialogDictionaryFrag.this).searchWord(nameTyped, true);
                }
            }
        });

        //Show the keyboard for the search field
        Handler handler = new Handler();
        final long delayMills = 200;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                // Pan mode keeps the field visible above the keyboard. It is set only after the
                // delayed show.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }, delayMills);
    }

    /**
     * Stores the word and shows it in the search field.
     */
    public void sendData(String data) {
        initialWord = data;
        setSearchText(initialWord);
    }
}
