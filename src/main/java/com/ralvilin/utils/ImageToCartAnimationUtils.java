/*
 * Flies a snapshot of a source ImageView across the screen to a destination ImageView, shrinking
 * it on the way, then removes it. Callers chain attachActivity, setTargetView and setDestView,
 * then call startAnimation; both view setters read the views' current sizes, so they must run
 * after layout. startAnimation has prepare draw the target into a bitmap and lay an overlay
 * ImageView over it in the window's decor view, then startItemAnimation runs the move and shrink.
 * When the whole sequence ends the optional listener is told and reset discards the bitmap and
 * overlay.
 */
package com.ralvilin.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageToCartAnimationUtils {
    private static final int CIRCLE_DURATION = 1;
    private static final int DEFAULT_DURATION = 1000;//移动时间
    private static final int DEFAULT_DURATION_DISAPPEAR = 0;//消失时间


    private WeakReference<Activity> mContextReference;//activity的弱引用，防止内存泄漏

    /**
     * Source view whose drawn pixels are snapshotted and whose screen position is where the flying
     * copy starts; set by setTargetView.
     */
    private ImageView mTarget;
    private ImageView mImageView;//在activity最上层添加一个imageview，作用来承载执行动画的小图格式
    /**
     * Destination view; its width serves as both destX and destY and its screen position is the
     * end of the flight.
     */
    private ImageView mDest;
    private float originX;//原始view的宽
    private float originY;//原始view的高
    private Bitmap mBitmap;//原始的View图片
    private float destX, destY;//目的地view的宽高


    private Animator.AnimatorListener mAnimationListener;
    private int mCircleDuration = CIRCLE_DURATION;
    private int mMoveDuration = DEFAULT_DURATION;
    private int mDisappearDuration = DEFAULT_DURATION_DISAPPEAR;


    /**
     * 绘制View图像，得到bitmap
     */
    private Bitmap drawViewToBitmap(View addViewContent, int w, int h) {

        Bitmap bitmap;
        Drawable drawable = new BitmapDrawable();
        // ARGB_8888 keeps transparency, so parts of the view that draw nothing stay see-through in
        // the copy; a width or height of 0, as on a view not yet laid out, makes createBitmap
        // throw.
        bitmap = Bitmap.createBitmap(w
                , h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(new Rect(0, 0, w, h));
        drawable.draw(canvas);
        // Renders the view into the bitmap at the bitmap's origin, whatever the view's position on
        // screen.
        addViewContent.draw(canvas);
        return bitmap;
    }

    /**
     * 准备小球执行的动画效果
     */
    private boolean prepare() {
        // The activity is held weakly; if it has already been collected nothing is drawn or
        // attached.
        if (mContextReference.get() != null) {
            // The decor view is the window's top-level container, so a child added here sits above
            // all of the activity's content.
            ViewGroup rootView = (ViewGroup) mContextReference.get().getWindow().getDecorView();
            mBitmap = drawViewToBitmap(mTarget, mTarget.getWidth(), mTarget.getHeight());
            // An existing overlay is reused, but reset sets it back to null after each run, so
            // normally a fresh one is made per animation.
            if (mImageView == null) {
                mImageView = new ImageView(mContextReference.get());//在原本的view上面添加一个imagview
            }
            mImageView.setImageBitmap(mBitmap);
            // 动画执行rect
            int[] location = new int[2];
            // The overlay gets the source's screen coordinates and the source's size, so it covers
            // the source before it starts moving.
            mTarget.getLocationOnScreen(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mTarget.getWidth(), mTarget.getHeight());
            mImageView.setX(location[0]);
            mImageView.setY(location[1]);
            //将小球添加到activity的最上层，放在原始view的位置
            if (mImageView.getParent() == null) {
                // Adding only when parentless avoids the exception ViewGroup.addView throws for a
                // view that already has a parent.
                rootView.addView(mImageView, params);
                rootView.requestLayout();
            }

        }
        return true;
    }

    /**
     * 重置废弃的imageview
     */
    private void reset() {
        // Runs from the end callback: the bitmap is recycled and the overlay detached, so the next
        // startAnimation must snapshot and attach again.
        mBitmap.recycle();
        mBitmap = null;
        if (mImageView.getParent() != null) {
            ((ViewGroup) mImageView.getParent()).removeView(mImageView);
        }
        mImageView = null;
    }

    /**
     * 目的地view的尺寸
     */
    private ImageToCartAnimationUtils setDestRect(float x, float y) {
        destX = x;
        destY = y;
        return this;
    }


    /**
     * 原始view的尺寸
     */
    private ImageToCartAnimationUtils setOriginRect(float x, float y) {
        originX = x;
        originY = y;
        return this;

    }

    /**
     * 执行小球的动画效果
     */
    private void startItemAnimation() {
        // destX and destY are equal when set through setDestView, so radius is simply the
        // destination width.
        float radius = Math.max(destX, destY);

        int[] currentLocation = new int[2];
        int[] targetLocation = new int[2];

        // Both positions are screen coordinates, so their difference is the distance to travel
        // whatever the overlay's parent.
        mImageView.getLocationOnScreen(currentLocation);
        mDest.getLocationOnScreen(targetLocation);

        // 获取小球图片的y,x坐标，计算小球到达目的地的位置
        float mFromY = mImageView.getY();
        float mFromX = mImageView.getX();

        // End X is the start plus the screen gap, shifted by (originX - 2*radius)/2 and by destX/2
        // - radius. Example: source 200 wide at screen x 100, destination 40 wide at screen x 500,
        // fromX 100: radius 40, first shift (200 - 80)/2 = 60, second shift 20 - 40 = -20, so the
        // end is 100 + 500 - (100 + 60) - 20 = 420.
        Animator pvhX = ObjectAnimator.ofFloat(mImageView, View.X,
                mFromX, mFromX + targetLocation[0] - (currentLocation[0] + (originX * 1.0f - 2 * radius * 1.0f) / 2) + (destX * 0.5f - 1.0f * radius));

        Animator pvhY = ObjectAnimator.ofFloat(mImageView, View.Y,
                mFromY, mFromY + targetLocation[1] - (currentLocation[1] + (originY * 1.0f - 2 * radius * 1.0f) / 2) + (destY * 0.5f - 1.0f * radius));

        // The interpolator also drives scale: it sets scaleX to 1 - input as a side effect, so the
        // copy shrinks linearly to nothing while position follows the ease-out curve 1 - (input -
        // 1)^2; input 0.5 gives 0.75 of the path.
        pvhX.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                mImageView.setScaleX(1 - input);
                return (float) (-Math.pow(input - 1, 2) + 1);

            }
        });
        // Same curve as for X, shrinking scaleY in step.
        pvhY.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                mImageView.setScaleY(1 - input);
                return (float) (-Math.pow(input - 1, 2) + 1);
            }
        });


        // X and Y run together for mMoveDuration, 1000 ms by default.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(pvhX, pvhY);
        set.setDuration(mMoveDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        // Holds both scales at 0; with mDisappearDuration at its default of 0 this step ends right
        // after the move.
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mImageView, View.SCALE_Y, 0f, 0f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mImageView, View.SCALE_X, 0f, 0f);
        animatorSet.setDuration(mDisappearDuration);
        animatorSet.playTogether(scaleXAnim, scaleYAnim);//同时执行
        AnimatorSet animatorSetFinal = new AnimatorSet();
        animatorSetFinal.playSequentially(set, animatorSet);//在move动画执行完之后，执行消失动画。
        animatorSetFinal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The caller's listener hears the end before reset recycles the bitmap and
                // detaches the overlay; only the end event is forwarded.
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd(animation);
                }
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSetFinal.start();
    }

    /**
     * 添加到activity
     */
    public ImageToCartAnimationUtils attachActivity(Activity activity) {
        // Only a weak reference is stored, so this helper does not keep the activity alive.
        mContextReference = new WeakReference<Activity>(activity);
        return this;
    }

    public ImageToCartAnimationUtils setAnimationListener(Animator.AnimatorListener listener) {
        mAnimationListener = listener;
        return this;
    }


    /**
     * 设置目的地的view
     */
    public ImageToCartAnimationUtils setDestView(ImageView view) {
        mDest = view;
        // Width is read once here; a view not yet laid out reports 0, which makes radius 0 in the
        // flight math.
        int widthAndHeight = mDest.getWidth();
        setDestRect(widthAndHeight, widthAndHeight);
        return this;

    }


    /**
     * 设置目标Target的view
     */
    public ImageToCartAnimationUtils setTargetView(ImageView view) {
        mTarget = view;
        // originX and originY feed only the end-point offset; prepare reads the view's size again
        // for the bitmap and overlay.
        int width = mTarget.getWidth();
        int height = mTarget.getHeight();
        setOriginRect(width, height);
        return this;
    }

    /**
     * 开启动画效果
     */
    public void startAnimation() {
        // prepare returns true in every case, so the move animation follows it.
        if (prepare()) {
            startItemAnimation();
        }
    }


}
