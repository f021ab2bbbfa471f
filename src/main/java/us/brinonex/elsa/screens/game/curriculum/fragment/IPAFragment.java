package us.brinonex.elsa.screens.game.curriculum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.curriculum.GameV3Interface;
import us.brinonex.elsa.utils.ViewUtils;

public class IPAFragment extends Fragment {

    /**
     * Static fields, so the most recent newInstance call decides the layout and interface for
     * every IPAFragment.
     */
    private static boolean isV3Design;
    private static GameV3Interface gameInterface;

    public static IPAFragment newInstance(String message) {
        return IPAFragment.newInstance(message, false, null);
    }

    public static IPAFragment newInstance(String message, boolean isV3Design, GameV3Interface gameV3Interface) {
        IPAFragment.isV3Design = isV3Design;
        IPAFragment.gameInterface = gameV3Interface;
        IPAFragment ipaFragment = new IPAFragment();

        Bundle args = new Bundle();
        args.putString("msg", message);
        ipaFragment.setArguments(args);

        return ipaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layout = isV3Design ? R.layout.curriculum_first_frag_v3 : R.layout.curriculum_first_frag;
        View rootView = inflater.inflate(layout, container, false);

        TextView msgTextView = rootView.findViewById(R.id.tv_message);

        // A null message leaves the TextView empty; getArguments() is set only through
        // newInstance.
        String msg = getArguments().getString("msg");
        msgTextView.setText(msg);

        // The truncation check is limited to the v3 layout with a non-null interface.
        if (isV3Design && gameInterface != null) {
            ViewUtils.isTruncatedOrNot(msgTextView, gameInterface);
        }

        return rootView;
    }

}
