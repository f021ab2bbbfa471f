package us.brinonex.elsa.screens.game.helper;

import android.view.View;
import android.widget.LinearLayout;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.utils.DotProgressBar;

public class IELTSUIHelper extends UIHelper {
    private final LinearLayout dotProgressLayout2;
    private final DotProgressBar dotProgressBar2;

    public IELTSUIHelper(GameInterface activity, View rootView) {
        super(activity,rootView);

        dotProgressLayout2 = rootView.findViewById(R.id.dot_progress_layout);
        // The dot progress starts hidden and stopped.
        dotProgressLayout2.setVisibility(View.INVISIBLE);

        dotProgressBar2 = rootView.findViewById(R.id.dot_progress_bar);
        dotProgressBar2.stopAnimation();
    }

    @Override
    public void hideDotProgress() {
        // Hiding also stops the animation.
        dotProgressLayout2.setVisibility(View.INVISIBLE);
        dotProgressBar2.stopAnimation();
    }

    @Override
    public boolean isDotProgressShowing() {
        // Only VISIBLE counts as showing, so INVISIBLE or GONE returns false.
        return dotProgressLayout2.getVisibility() == View.VISIBLE;
    }
}
