package com.syvinor.shake.internal.view

import android.content.Context
import android.view.View
import com.syvinor.shake.R
import com.syvinor.shake.internal.ActivityUtils

/**
 * Function-typed listener; it holds the given context for as long as the listener lives and reads
 * the link from resources on each click.
 */
class LogoLinkClickListener(val context: Context) : (View) -> Unit {
    override fun invoke(view: View) {
        val url = context.getString(R.string.shake_sdk_logo_link)
        ActivityUtils.openLink(context, url)
    }
}
