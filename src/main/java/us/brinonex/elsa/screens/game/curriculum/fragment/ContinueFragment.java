package us.brinonex.elsa.screens.game.curriculum.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.curriculum.GameV3Interface;

/**
 * Shows a continue button that forwards taps to the hosting activity when it implements
 * GameV3Interface; taps are ignored while a short lock is held.
 */
public class ContinueFragment extends Fragment {
    private GameV3Interface gameInterface;
    private boolean clickLocked = false;

    public static ContinueFragment newInstance() {
        ContinueFragment continueFragment = new ContinueFragment();
        Bundle args = new Bundle();
        continueFragment.setArguments(args);
        return continueFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this check, a host activity that doesn't implement the interface leaves
        // gameInterface null, and taps do nothing.
        if (getActivity() instanceof GameV3Interface) {
            gameInterface = (GameV3Interface) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View sentenceView = inflater.inflate(R.layout.curriculum_continue_frag_v3, container, false);

        TextView tvContinue = sentenceView.findViewById(R.id.tv_continue);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameInterface != null && !clickLocked) {
                    // The lock is set before the callback so repeated taps during the 800 ms
                    // window trigger onContinueButtonClick only once.
                    clickLocked = true;
                    gameInterface.onContinueButtonClick();
                    // Handler() binds to the current thread's looper, which is the main thread
                    // inside a click listener, so the unlock runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked = false;
                        }
                    }, 800);
                }
            }
        });
        return sentenceView;
    }
}
