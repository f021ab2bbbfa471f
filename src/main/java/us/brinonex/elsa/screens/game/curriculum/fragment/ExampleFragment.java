package us.brinonex.elsa.screens.game.curriculum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.curriculum.GameV3Interface;
import us.brinonex.elsa.utils.ViewUtils;

public class ExampleFragment extends Fragment {
    /**
     * Static fields: every newInstance call resets them for all ExampleFragment instances, not
     * only the one it returns.
     */
    private static boolean isV3Design;
    private static GameV3Interface gameInterface;

    public static ExampleFragment newInstance(String content) {
        return newInstance(content, false, null);
    }

    public static ExampleFragment newInstance(String content, boolean isV3Design, GameV3Interface gameInterface) {
        ExampleFragment.isV3Design = isV3Design;
        ExampleFragment.gameInterface = gameInterface;

        ExampleFragment fragment = new ExampleFragment();
        Bundle args = new Bundle();
        args.putString("KEY_CONTENT", content);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = isV3Design ? R.layout.curriculum_example_page_v3 : R.layout.curriculum_example_page;
        View rView = inflater.inflate(layout, container, false);
        Bundle bundle = getArguments();
        TextView titleTxt = rView.findViewById(R.id.tvTitle);
        // With no arguments, the title keeps its layout text, but the truncation check below still
        // runs.
        if (bundle != null) {
            titleTxt.setText(bundle.getString("KEY_CONTENT"));
        }

        // The truncation check runs only for the v3 layout when a GameV3Interface was supplied.
        if(isV3Design && gameInterface != null){
            ViewUtils.isTruncatedOrNot(titleTxt, gameInterface);
        }

        return rView;
    }
}
