package us.brinonex.elsa.screens.home.custom.list

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import us.brinonex.elsa.R

/**
 * Shows a fallback icon when the remote list icon cannot load.
 */
class AddPhrasesIconRequestListener(private val imageView: ImageView): RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        imageView.setImageResource(R.drawable.elsa_logo_random_list_icon)
        // Returning true tells Glide the failure is handled, so it will not set its own error
        // drawable over the fallback.
        return true
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide put the loaded image into the target as usual.
        return false
    }
}
