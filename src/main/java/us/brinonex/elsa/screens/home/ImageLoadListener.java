package us.brinonex.elsa.screens.home;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * On a failed foreground load, this falls back to the topic's background image in the same row.
 */
class ImageLoadListener implements RequestListener<Drawable> {
    final ExploreScreen.ExploreTopicAdapter adapter;
    final ExploreScreen.ExploreTopicAdapter.ViewHolder viewHolder;
    final Uri uri;

    ImageLoadListener(ExploreScreen.ExploreTopicAdapter adapter, ExploreScreen.ExploreTopicAdapter.ViewHolder viewHolder, Uri uri) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.uri = uri;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The fallback is posted rather than run directly, so a new Glide load does not start from
        // inside the failure callback; the Handler is bound to the looper of the calling thread.
        Handler uiHandler = new Handler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.loadBackgroundImage(viewHolder, uri);
            }
        });
        // Returning true tells Glide the failure is handled, so it does not set its own error
        // result on the target.
        return true;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide put the loaded image into the view as usual.
        return false;
    }
}
