package us.brinonex.elsa.screens.game.curriculum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.curriculum.GameV3Interface;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

public class DefinitionFragment extends Fragment {

    public static final String LANG_EN = "en";
    private static boolean isV3Design;
    private static GameV3Interface gameInterface;

    public static DefinitionFragment newInstance(String message, String langCode) {
        return DefinitionFragment.newInstance(message, langCode, false, null);
    }

    /**
     * The design flag is kept in the arguments of each DefinitionFragment; the interface is
     * static and is only replaced when a non-null one is passed.
     */
    public static DefinitionFragment newInstance(String message, String langCode, boolean isV3Design, GameV3Interface gameV3Interface) {
        // The layout is chosen in onCreateView from the flag stored in this instance's arguments.
        DefinitionFragment.isV3Design = isV3Design;
        if (gameV3Interface != null) {
            DefinitionFragment.gameInterface = gameV3Interface;
        }

        DefinitionFragment definitionFragment = new DefinitionFragment();
        Bundle args = new Bundle();
        args.putString("msg", message);
        args.putString("lang_code", langCode);
        args.putBoolean("is_v3_design", isV3Design);
        definitionFragment.setArguments(args);

        return definitionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boolean v3Design = getArguments().getBoolean("is_v3_design", false);
        int layout = v3Design ? R.layout.curriculum_second_frag_v3 : R.layout.curriculum_second_frag;
        View view = inflater.inflate(layout, container, false);

        TextView languageName = view.findViewById(R.id.tv_language_sentence);
        TextView msgTextView = view.findViewById(R.id.tv_message);
        ImageView imageView = view.findViewById(R.id.iv_flag);

        // getArguments() is non-null only when the fragment is built through newInstance, which
        // always sets a Bundle.
        String langCode = getArguments().getString("lang_code");
        String msg = getArguments().getString("msg");

        // When either the language code or the message is null or empty, the flag, message and
        // language label are all left as the layout defaults.
        if (!StringUtils.isNullOrEmpty(langCode) && !StringUtils.isNullOrEmpty(msg)) {
            imageView.setImageResource(Language.getFlagByCode(langCode));
            msgTextView.setText(msg);

            // Codes are compared case-insensitively, so "EN" and "en" both select the English
            // label.
            if (langCode.equalsIgnoreCase(LANG_EN)) {
                languageName.setText(getResources().getString(R.string.eng_language));
            } else if(langCode.equalsIgnoreCase("vi")){
                languageName.setText(getResources().getString(R.string.vn_language));
            } else if(langCode.equalsIgnoreCase("ja")){
                languageName.setText(getResources().getString(R.string.ja_language));
            } else if(langCode.equalsIgnoreCase("pt")) {
                languageName.setText(getResources().getString(R.string.european_prtuguese_definition));
            } else if(langCode.equalsIgnoreCase("br")) {
                languageName.setText(getResources().getString(R.string.brazil_portuguese_definition));
            } else {
                // For any other code the label is built as "(<name> <definition>)", for example
                // "(French Definition)" if getNameByCode returns "French".
                String languageText = "(" + Language.getNameByCode(langCode) + " " + getResources().getString(R.string.definition) + ")";
                languageName.setText(languageText);
            }
        }

        // The truncation check needs the interface, so it is skipped for the old layout and when
        // no interface was passed.
        if (v3Design && gameInterface != null) {
            ViewUtils.isTruncatedOrNot(msgTextView, gameInterface);
        }

        return view;
    }
}
