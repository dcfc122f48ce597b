/*
 * Shows a draggable floating ball as an application window over the SDK's current activity,
 * through one lazily created shared instance. show() calls showFloat to build the view and its
 * layout params, adds the view at the left edge a quarter of the way down, and sets the static
 * IS_SHOW flag that hide() and updateView check. onTouch and handleMove drag the ball; on release
 * handleUp treats a short move as a click, snaps the ball to the nearer side, and starts a
 * two-second timer that slides it part way off-screen and dims it. A click opens FloatBallDialog,
 * after a spin unless the red-packet variant is on, and redShow passes the static red-dot flags to
 * the view.
 */
package com.sdk.leoapplication.ui.view.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gz.lib.LogUtils;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.ui.view.CircleImageView;
import com.sdk.leoapplication.util.DisplayUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FloatBallView implements View.OnTouchListener, View.OnClickListener {
    /**
     * 1500毫秒
     */
    private final long FAST_CLICK_DELAY_TIME = 1500;
    /**
     * Static, so the shown state is shared by every instance; show and hide return early on it, so
     * addView and removeView alternate, and updateView skips when it is false.
     */
    private static final AtomicBoolean IS_SHOW = new AtomicBoolean();
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Recreated on each showFloat call, so after hide and show it refers to a new view.
     */
    private RedImage imageView;
    private int screenWidth;
    private int screenHeight;
    /**
     * downX and downY hold the raw screen coordinates at ACTION_DOWN, and positionX and positionY
     * hold the window position at that moment; a drag adds the finger's travel to the latter.
     */
    private float downX;
    private float downY;
    private int positionX;
    private int positionY;
    private int leftResourceId;
    private int rightResourceId;
    private int defaultResourceId;
    /**
     * Touch slop in pixels; a release within this distance of the press on both axes counts as a
     * click.
     */
    private int defaultSlop;
    private ValueAnimator animator;
    /**
     * True from an accepted click until openUserCenter runs; onTouch ignores events while it is
     * set.
     */
    private boolean animating;
    private CountDownTimer countDownTimer;
    private long lastClickTime;
    /**
     * Static guard that onClick sets and that is cleared when the dialog is dismissed or the role
     * check fails, so a second click cannot open another dialog meanwhile.
     */
    private static boolean isClick = false;

    /**
     * mRedShow and mShowRedPacket are only handed to RedImage, which draws a red dot when either
     * is true.
     */
    private static Boolean mRedShow = false;
    private static Boolean mShowRedPacket = false;
    /**
     * True while the red-packet ball is parked at an edge; hideAtEdge sets it and show and
     * ACTION_DOWN clear it.
     */
    private static Boolean isRedBan = false;
    /**
     * Selects the red-packet variant; showFloat sets it from the "open_redpack" config on every
     * call.
     */
    private static Boolean mShowRedPacketIcon = false;

    public static Boolean getShowRedShow() {
        return mRedShow;
    }

    public static void setShowRedShow(Boolean showRed) {
        mRedShow = showRed;
    }

    public static Boolean getShowRedPacket() {
        return mShowRedPacket;
    }

    public static void setShowRedPacket(Boolean showRedPacket) {
        mShowRedPacket = showRedPacket;
    }

    public static Boolean getShowRedPacketFloat() {
        return mShowRedPacketIcon;
    }

    public static void setShowRedPacketFloat(Boolean showRedPacket) {
        mShowRedPacketIcon = showRedPacket;
    }

    private static FloatBallView instance = null;
    private static final int STEP_TIME = 200;
    private Context mContext;

    /**
     * Not synchronized, and the context of the first call is kept as mContext for getNewDrawable;
     * contexts passed later are ignored.
     */
    public static FloatBallView getInstance(Context context) {
        if(instance == null){
            instance = new FloatBallView(context);
        }
        return instance;
    }


    public FloatBallView(Context context) {
        mContext = context;
    }


    /**
     * Builds a fresh view and layout params: config value "1" gives a 50 dp RedImage with
     * "float_ball_game_red", and anything else gives a 45 dp CircleImageView with
     * "float_ball_game".
     */
    public void showFloat(Context context) {
        int size;
        if (SdkManager.readSdkConfig("open_redpack").equals("1")) {
            setShowRedPacketFloat(true);
        } else {
            setShowRedPacketFloat(false);
        }
        String iconName = "";
        if (getShowRedPacketFloat()) {
            imageView = new RedImage(context);
            size = DisplayUtil.dp2px(context, 50);
            iconName = "float_ball_game_red";
        }  else {
            imageView = new CircleImageView(context);
            size = DisplayUtil.dp2px(context, 45);
            iconName = "float_ball_game";
        }
        // All three IDs resolve the same drawable name, so the parked image from hideAtEdge
        // matches the normal one unless the red-packet branch replaces it.
        defaultResourceId = ResourcesUtil.getDrawableId(context, iconName);
        leftResourceId = ResourcesUtil.getDrawableId(context, iconName);
        rightResourceId = ResourcesUtil.getDrawableId(context, iconName);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // On API 28 and up in landscape, SHORT_EDGES lets the window extend into a display cutout,
        // so x 0 reaches the physical screen edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        /**
         * 特别注意 FLAG_NOT_FOCUSABLE 这个flag的设置，
         * 它的作用是控制键盘先关的模式(设置 对话框的位置还有焦点)
         */
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = size;
        layoutParams.height = size;
        // With LEFT and TOP gravity, layoutParams.x and y are the ball's top-left offsets from the
        // screen's top-left, which the clamp and snap arithmetic assume.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Measured once per showFloat call, so the clamp and snap keep using this size until the
        // ball is shown again.
        int[] screenSize = DisplayUtil.getScreenSize(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        defaultSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void show() {

        // The guard keeps the view from being added twice; showFloat builds the ball only when it
        // is not shown, so the shown ball stays the one that hide() removes.
        if (IS_SHOW.get()) {
            return;
        }
        // Starts at the left edge a quarter of the way down; for example, a screen 2400 px tall
        // gives y 600.
        showFloat(SDK.getInstance().getActivity());
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 4;
        imageView.setImageResource(defaultResourceId);
        windowManager.addView(imageView, layoutParams);
        IS_SHOW.set(true);
        // In red-packet mode Glide loads "ball_game" over the default image and no auto-hide timer
        // starts; otherwise the ball parks two seconds after it appears.
        if (getShowRedPacketFloat()) {
            isRedBan = false;
            Glide.with(SDK.getInstance().getActivity()).load(ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "ball_game")).into(imageView);
        } else {
            startHide();
        }
    }

    public void hide() {
        if (!IS_SHOW.get()) {
            return;
        }
        // Cancels the snap animator and the auto-hide timer first, so neither runs its callback on
        // the removed view.
        release();
        windowManager.removeView(imageView);
        IS_SHOW.set(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while the click animation runs means drags cannot move the ball until
        // openUserCenter resets the flag.
        if (animating) {
            return false;
        }

        switch (event.getAction()) {
            // Wakes the ball from its parked state by clearing isRedBan, redrawing the dot,
            // stopping pending snap or hide, and restoring the full image, opacity and translation
            // before recording the start points.
            case MotionEvent.ACTION_DOWN:
                isRedBan = false;
                redShow();
                release();
                imageView.setImageResource(defaultResourceId);
                imageView.setAlpha(1f);
                downX = event.getRawX();
                downY = event.getRawY();
                positionX = layoutParams.x;
                positionY = layoutParams.y;
                imageView.setTranslationX(0);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event.getRawX(), event.getRawY());
                break;
            // CANCEL is handled like UP, so an interrupted drag still snaps to an edge.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                positionX = layoutParams.x;
                positionY = layoutParams.y;
                handleUp(event.getRawX(), event.getRawY());
                break;
        }
        return true;
    }

    private void handleMove(float rawX, float rawY) {
        // 计算最新坐标
        layoutParams.x = (int) (positionX + (rawX - downX));
        layoutParams.y = (int) (positionY + (rawY - downY));

        // 靠近边界处理
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > screenWidth - layoutParams.width) {
            layoutParams.x = screenWidth - layoutParams.width;
        }
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > screenHeight - layoutParams.height) {
            layoutParams.y = screenHeight - layoutParams.height;
        }

        updateView();
    }

    private void handleUp(float rawX, float rawY) {
        LogUtils.w("handleUp ");
        // 判断是否为点击事件
        if (Math.abs(rawX - downX) < defaultSlop && Math.abs(rawY - downY) < defaultSlop) {
            imageView.performClick();
        }
        // 计算位置
        int x = layoutParams.x > (screenWidth >>> 1) ? screenWidth - layoutParams.width : 0;
        // Created once and reused; later releases only change its range, and its end listener
        // restarts the auto-hide timer, so hiding waits for the snap to finish.
        if (animator == null) {
            animator = ValueAnimator.ofInt(layoutParams.x, x);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.x = (int) animation.getAnimatedValue();
                    updateView();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    redShow();
                    startHide();
                }
            });
            animator.setDuration(STEP_TIME);
        } else {
            animator.setIntValues(layoutParams.x, x);
        }
        animator.start();
    }

    private void startHide() {
        if (countDownTimer == null) {
            // Reused across calls, and start() restarts the two-second countdown; onTick does
            // nothing and only onFinish acts.
            countDownTimer = new CountDownTimer(2 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    int halfWidth = layoutParams.width >>> 1;
                    // The ball is at the left edge when x is 0, so it slides left by half its
                    // width, off-screen; otherwise it slides right. Example: width 135 gives an
                    // offset of -67 at the left edge and 67 at the right.
                    int offset = layoutParams.x == 0 ? -halfWidth : halfWidth;
                    hideAtEdge(offset);
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Stacks the ball image under "red_packet_pic" in a LayerDrawable, both decoded through
     * mContext's resources; the casts require both resources to be bitmap drawables.
     */
    public LayerDrawable getNewDrawable(int offset) {
        Bitmap bitmap;
        if (getShowRedPacketFloat()) {
            bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(ResourcesUtil.getDrawableId(SDK.getInstance().getApplication(), "float_ball_game_red"))).getBitmap();
        } else {
            bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(ResourcesUtil.getDrawableId(SDK.getInstance().getApplication(), "float_ball_game"))).getBitmap();
        }
        Bitmap bitmapRedPacket = ((BitmapDrawable) mContext.getResources().getDrawable(ResourcesUtil.getDrawableId(SDK.getInstance().getApplication(), "red_packet_pic"))).getBitmap();
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(bitmap);
        layers[1] = new BitmapDrawable(bitmapRedPacket);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Negative insets let the red-packet layer extend past the bounds. With offset < 0 it
        // shifts 18 px right and up; otherwise it shifts 18 px left and up.
        if (offset < 0) {
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, 18, -18, -18, 18);
        } else {
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, -18, -18, 18, 18);
        }
        return layerDrawable;
    }

    private void hideAtEdge(final int offset) {
        // 偏移到屏幕
        int value = getShowRedPacketFloat() ? offset < 0 ? -35 : 35 : offset;
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationX", 0f, value);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.w(FloatBallView.class.getSimpleName(), "offset:" + offset);
                // Swaps in the side image, or the red-packet side image with isRedBan set so
                // RedImage moves its dot, then dims to half opacity; ACTION_DOWN undoes all of
                // this.
                imageView.setImageResource(offset < 0 ? leftResourceId : rightResourceId);
                if (getShowRedPacketFloat()) {
                    isRedBan = true;
                    String res = offset < 0 ? "float_ball_game_ban_l" : "float_ball_game_ban_r";
                    imageView.setImageResource(ResourcesUtil.getDrawableId(SDK.getInstance().getApplication(), res));
                }
                imageView.setAlpha(0.5f);
                redShow();
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    private void updateView() {
        // updateViewLayout needs the view to be attached, so updates made while hidden are
        // dropped.
        if (!IS_SHOW.get()) {
            return;
        }
        windowManager.updateViewLayout(imageView, layoutParams);
    }

    @Override
    public void onClick(final View v) {
        // isFastClick stores the time even for rejected clicks, so taps at 0, 1000 and 2000 ms
        // accept only the first, because each gap is under 1500 ms.
        if (isFastClick()) {
            return;
        }

        if (isClick) {
            return;
        }
        setClick(true);
        // animating and setClickable(false) block drags and further clicks until openUserCenter
        // restores them.
        animating = true;
        v.setClickable(false);
        if (getShowRedPacketFloat()) {
            openUserCenter(v);
        } else {
            // Spins from 720 degrees back to 0 in 450 ms, then opens the dialog from the end
            // listener.
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation",
                    720f, 0f);
            animator.setDuration(450);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    openUserCenter(v);
                }
            });
            animator.start();
        }
    }

    public void openUserCenter(final View v) {
        animating = false;
        v.setClickable(true);
        // The ball is gone while the dialog is up; the dismiss callback shows it again, clears
        // isClick, and removes it entirely when the SDK's logout flag is set.
        v.setVisibility(View.GONE);

        final FloatBallDialog floatBallDialog = new FloatBallDialog(SDK.getInstance().getActivity(), "");
        floatBallDialog.setOnDismissListener(new SdkCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onSuccess() {
                v.setVisibility(View.VISIBLE);
                FloatBallView.setClick(false);
                if(SDK.getInstance().isSdkLogoutFlag()){
                    hide();
                }
            }

            @Override
            public void onFail(JSONObject errorMsg) {
            }

            @Override
            public void onFail() {
            }
        });
        // Without role parameters the dialog is never shown, so the ball is restored and isClick
        // cleared right away after the toast.
        if (SDK.getInstance().getRoleParam() == null) {
            Toast toast = Toast.makeText(SDK.getInstance().getActivity(), null,
                    Toast.LENGTH_SHORT);
            toast.setText("请先进入游戏");
            toast.show();
            v.setVisibility(View.VISIBLE);
            FloatBallView.setClick(false);
        } else {
            floatBallDialog.show();
        }

    }

    private void release() {
        if (animator != null) {
            animator.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Chooses the side as startHide does, with x 0 meaning left, and passes it with the three
     * flags; does nothing once onDestroy has cleared the view.
     */
    public void redShow() {
        if (imageView != null) {
            int halfWidth = layoutParams.width >>> 1;
            int offset = layoutParams.x == 0 ? -halfWidth : halfWidth;
            imageView.setRedImgShow(getShowRedShow(), getShowRedPacket(), isRedBan, offset < 0 ? "left" : "right");
        }

    }

    public void onDestroy() {
        // hide() runs first while imageView is still set, and a later show() rebuilds the view
        // through showFloat.
        hide();
        imageView = null;
    }

    public static void setClick(boolean click) {
        isClick = click;
    }

    /**
     * Returns true when less than FAST_CLICK_DELAY_TIME ms have passed since the last call, and
     * records the current time either way.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = (time - lastClickTime) < FAST_CLICK_DELAY_TIME;
        lastClickTime = time;
        return flag;
    }
}
