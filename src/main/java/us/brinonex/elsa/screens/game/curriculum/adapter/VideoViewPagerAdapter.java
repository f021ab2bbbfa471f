package us.brinonex.elsa.screens.game.curriculum.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.screens.game.curriculum.fragment.YoutubeVideoFragment;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Pager holding up to two video pages: a localized video first, then the default video. Page count
 * and order are fixed when the adapter is built.
 */
public class VideoViewPagerAdapter extends FragmentStatePagerAdapter {

    private final String PAGE_VIDEO_I18N = "PAGE_VIDEO_I18N";
    private final String PAGE_VIDEO = "PAGE_VIDEO";

    private final String videoUrl;
    private final String i18nVideoUrl;
    private final String videoTitle;
    private final String i18nVideoTitle;
    private final boolean autoPlay;
    private final Activity activity;
    private final SpeakingContent content;

    /**
     * Page keys in display order. A position from the pager indexes this list, so it must not
     * change after construction.
     */
    private final List<String> pages;
    private YoutubeVideoFragment videoFragment;
    private YoutubeVideoFragment i18nVideoFragment;

    public VideoViewPagerAdapter(Activity activity,
                                 FragmentManager fm,
                                 SpeakingContent content,
                                 String i18nVideoUrl,
                                 String videoUrl,
                                 String videoTitle,
                                 String i18nVideoTitle,
                                 boolean autoPlay) {
        super(fm);
        this.activity = activity;
        this.content = content;
        this.i18nVideoUrl = i18nVideoUrl;
        this.videoUrl = videoUrl;
        this.videoTitle = videoTitle;
        this.i18nVideoTitle = i18nVideoTitle;
        this.autoPlay = autoPlay;

        pages = new ArrayList<>();

        // The localized video comes first when present, so it becomes position 0.
        if (!StringUtils.isNullOrEmpty(i18nVideoUrl)) {
            pages.add(PAGE_VIDEO_I18N);
        }

        // The default video is skipped when its URL is empty or equals the localized one, so the
        // same video never shows twice. Example: both URLs identical gives one page, not two.
        if (!StringUtils.isNullOrEmpty(videoUrl) && !videoUrl.equals(i18nVideoUrl)) {
            pages.add(PAGE_VIDEO);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions come from getCount(), so this index stays in range. A fresh fragment is built
        // each call, and its field is replaced with it.
        String page = pages.get(position);

        switch (page) {
            case PAGE_VIDEO_I18N:
                i18nVideoFragment = YoutubeVideoFragment.newInstance(i18nVideoUrl, i18nVideoTitle,
                        videoTitle, content.getSentence(), true, position, autoPlay, true);
                return i18nVideoFragment;

            case PAGE_VIDEO:
                videoFragment = YoutubeVideoFragment.newInstance(videoUrl, i18nVideoTitle,
                        videoTitle, content.getSentence(), false, position, autoPlay, true);
                return videoFragment;
        }

        // Only reached for an unknown page key. None is ever added.
        return null;
    }

    public String getTextAttr(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }

        String page = pages.get(position);

        switch (page) {
            case PAGE_VIDEO_I18N:
            case PAGE_VIDEO:
                return activity.getString(R.string.video_tutorial);

            default:
                return null;
        }
    }

    /**
     * Drops the cached fragment handles. The getters return null until getItem runs again.
     */
    public void clearYoutubeVideoFragment() {
        videoFragment = null;
        i18nVideoFragment = null;
    }

    public YoutubeVideoFragment getYoutubeVideoFragment() {
        return videoFragment;
    }

    public YoutubeVideoFragment getYoutubeVideoI18nFragment() {
        return i18nVideoFragment;
    }

    /**
     * Called with the newly shown position. It releases the other video player before starting
     * this one, so two players are never initialized at once. A position out of range is ignored.
     */
    public void initYouTubePlayer(int position) {
        if (position < 0 || position >= pages.size()) {
            return;
        }

        String page = pages.get(position);

        if (page.equals(PAGE_VIDEO)) {

            if (i18nVideoFragment != null) {
                i18nVideoFragment.release();
            }

            if (videoFragment != null) {
                videoFragment.init();
            }

        } else if (page.equals(PAGE_VIDEO_I18N)) {

            if (videoFragment != null) {
                videoFragment.release();
            }

            if (i18nVideoFragment != null) {
                i18nVideoFragment.init();
            }
        }

    }

}
