/*
 * Image view that draws a small red dot on top of its normal image. setRedImgShow stores the flags
 * and side label, then invalidates; onDraw reads them after the image is drawn. The dot appears
 * only when either of the first two flags is true, and its position depends on the parked flag and
 * the side.
 */
package com.sdk.leoapplication.ui.view.floatball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RedImage extends AppCompatImageView {
    private boolean isRedImgShow;
    private boolean isRedBoxShow;
    private boolean isRedBan = false;
    private String orientation;

    private final Paint paint = new Paint();
    private final Paint paintWhite = new Paint();

    private final Paint paintBlack = new Paint();

    /**
     * Paint colours and styles are set only when a dot will be drawn, with alpha 250 of 255;
     * invalidate() makes onDraw run again with the new state.
     */
    public void setRedImgShow(boolean redImgShow, boolean redBoxShow, boolean redBan, String orientation) {
        isRedImgShow = redImgShow;
        isRedBoxShow = redBoxShow;
        isRedBan = redBan;
        this.orientation = orientation;
        if (isRedImgShow || isRedBoxShow) {
            /**设置画笔风格**/
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setARGB(250, 255, 0, 72);

            paintWhite.setStyle(Paint.Style.FILL);
            paintWhite.setAntiAlias(true);
            paintWhite.setARGB(250, 255, 255, 255);

            paintBlack.setStyle(Paint.Style.FILL);
            paintBlack.setAntiAlias(true);
            paintBlack.setARGB(250, 0, 0, 0);
        }
        invalidate();
    }


    public RedImage(Context context) {
        super(context);
        init();
    }


    public RedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public RedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        /** 抗锯齿 **/
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRedImgShow || isRedBoxShow) {
            // Parked: a white disc of radius 14 with a radius-11 fill, centred 18 px right of
            // middle for "left" and 18 px left for any other side, 14 px from the top; for
            // example, measured width 135 puts a left-side dot at x 85.
            if (isRedBan) {
                if (orientation.equals("left")) {
                    canvas.drawCircle(getMeasuredWidth() / 2 + 18, 14, 14, paintWhite);
                    canvas.drawCircle(getMeasuredWidth() / 2 + 18, 14, 11, paintBlack);
                    canvas.drawCircle(getMeasuredWidth() / 2 + 18, 14, 11, paint);
                } else {
                    canvas.drawCircle(getMeasuredWidth() / 2 - 18, 14, 14, paintWhite);
                    canvas.drawCircle(getMeasuredWidth() / 2 - 18, 14, 11, paintBlack);
                    canvas.drawCircle(getMeasuredWidth() / 2 - 18, 14, 11, paint);
                }
            } else {
                // Not parked: a radius-14 dot touching the top and right edges, at x width minus
                // 14.
                canvas.drawCircle(getMeasuredWidth() - 14, 14, 14, paint);
            }

        }
    }
}
