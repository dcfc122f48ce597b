/*
 * Shows bitmap images cropped to a circle and leaves everything else to RedImage, which still
 * draws the badge.
 */
package com.sdk.leoapplication.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.sdk.leoapplication.ui.view.floatball.RedImage;

/**
 * 圆形图片：位图按圆形裁剪，角标仍由 RedImage 绘制
 */
public class CircleImageView extends RedImage {
    public CircleImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only bitmap-backed drawables are wrapped in a circular RoundedBitmapDrawable; vector,
        // colour or null drawables reach the parent unchanged and so stay uncropped.
        if (drawable instanceof BitmapDrawable) {
            RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), ((BitmapDrawable) drawable).getBitmap());
            circle.setCircular(true);
            drawable = circle;
        }
        super.setImageDrawable(drawable);
    }
}
