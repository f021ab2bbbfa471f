package us.brinonex.elsa.screens.game.curriculum.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.File;

public class ImageHelper {

    /**
     * A zero-duration animation with fillAfter keeps the view at endAngle right away, pivoting on
     * its centre.
     */
    public static void rotateImageView(float startAngle, float endAngle, ImageView imageView) {
        RotateAnimation rotateAnimation = new RotateAnimation(startAngle, endAngle, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(0);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Does nothing when the file is missing; if decoding fails the bitmap is null and the view is
     * cleared.
     */
    public static void setImageFromPath(String filePath, ImageView imageView) {
        File imgFile = new  File(filePath);
        if (!imgFile.exists()) {
            return;
        }

        Bitmap bitmapImg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imageView.setImageBitmap(bitmapImg);
    }
}
