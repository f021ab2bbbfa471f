/*
 * Thin extension helpers that forward to the level, share and progress bar classes; getSegments
 * turns each threshold model into a float segment.
 */
package us.brinonex.elsa.screens.game.karaoke

import android.graphics.Color
import android.view.View

import us.brinonex.elsa.firebase.model.SegmentInfo
import us.brinonex.elsa.screens.helper.LevelScreenHelper
import us.brinonex.elsa.screens.share.ScreenShareHelper
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners

/**
 * The proficiency bands of the level thresholds as segments of the 0 to 100 score bar; null when
 * the thresholds could not be read.
 */
internal fun LevelScreenHelper.getSegments(): List<SegmentInfo>? =
        levelScreenModelList?.map { SegmentInfo(it.startScore.toFloat(), it.end_score.toFloat()) }

/**
 * Shares a picture of the given view with the share link.
 */
internal fun ScreenShareHelper.show(shareLayout: View?) = shareWithBitmap(shareLayout)

/**
 * Forwards the flag as is to setRoundedCorners.
 */
internal fun CircularProgressBarRoundedCorners.setRoundedCornersEnabled(enabled: Boolean) = setRoundedCorners(enabled)

/**
 * The ring behind the progress is drawn unless disabled, which clears its colour.
 */
internal fun CircularProgressBarRoundedCorners.setBackgroundEnabled(enabled: Boolean) {
    // Passing true changes nothing, so a colour cleared earlier stays clear.
    if (!enabled) {
        setBackgroundColor(Color.TRANSPARENT)
    }
}
