package us.brinonex.elsa.screens.game.curriculum.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;

import us.brinonex.elsa.R;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

public class IllustrationFragment extends Fragment {

    /**
     * Static flag: the last newInstance call picks the layout for all instances.
     */
    private static boolean isV3Design;

    public static IllustrationFragment newInstance(String imgPath, String imageLink) {
        return IllustrationFragment.newInstance(imgPath, imageLink, false);
    }

    public static IllustrationFragment newInstance(String imgPath, String imageLink, boolean isV3Design) {
        IllustrationFragment.isV3Design = isV3Design;
        IllustrationFragment illustrativeFragment = new IllustrationFragment();

        Bundle args = new Bundle();
        args.putString("img", imgPath);
        args.putString("img_link", imageLink);
        illustrativeFragment.setArguments(args);

        return illustrativeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layout = isV3Design ? R.layout.curriculum_third_frag_v3 : R.layout.curriculum_third_frag;
        View view = inflater.inflate(layout, container, false);

        String path = getArguments().getString("img");
        String imageLink = getArguments().getString("img_link");

        // With no local path, no image is loaded at all, even when imageLink is set.
        if(!StringUtils.isNullOrEmpty(path)) {
            File imageFile = new File(path);
            ImageView imageView = view.findViewById(R.id.iv_path);
            // A local file takes priority; otherwise the remote link is used, and a missing link
            // becomes an empty Uri, which leaves loading to fall back to the placeholder.
            Uri imageUri = imageFile.exists() ? Uri.fromFile(imageFile) : Uri.parse(StringUtils.isNullOrEmpty(imageLink) ? "" : imageLink);
            ViewUtils.setGlideImageForFragment(getActivity(), imageView, imageUri, R.drawable.question_mark_tapped);
        }

        return view;
    }
}
