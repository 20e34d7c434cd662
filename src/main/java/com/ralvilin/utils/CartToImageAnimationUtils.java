/*
 * Flies a snapshot of one ImageView from another ImageView's screen position toward that first
 * view, growing it on the way, and then removes it. Callers attach an Activity and set the target
 * (start) and dest views through the chained setters, which also record each view's width and
 * height. startAnimation then runs prepare, which renders the dest view into a bitmap and adds an
 * overlay ImageView to the window's decor view at the target's screen location. It then runs
 * startItemAnimation, which animates the overlay's X and Y and clears it when finished. Sizes are
 * read when the setters run, so both views must already be laid out.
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

public class CartToImageAnimationUtils {

    private static final int CIRCLE_DURATION = 1;
    private static final int DEFAULT_DURATION = 1000;
    private static final int DEFAULT_DURATION_DISAPPEAR = 0;

    private Bitmap mBitmap;

    /**
     * Held weakly so the Activity can still be collected; prepare checks get() before touching the
     * window.
     */
    private WeakReference<Activity> mContextReference;

    private Animator.AnimatorListener mAnimationListener;
    private float originX, originY;
    private float destX, destY;

    private ImageView mImageView, mTarget,mDest;

    private int mCircleDuration = CIRCLE_DURATION;
    private int mMoveDuration = DEFAULT_DURATION;
    private int mDisappearDuration = DEFAULT_DURATION_DISAPPEAR;

    /**
     * Renders the view at the given pixel size into a new ARGB_8888 bitmap; a zero width or height
     * makes Bitmap.createBitmap throw, which happens if the view has not been laid out.
     */
    private Bitmap drawViewToBitmap(View view, int widthPixels, int heightPixels) {
        Drawable drawable = new BitmapDrawable();
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(new Rect(0, 0, widthPixels, heightPixels));
        drawable.draw(canvas);
        view.draw(canvas);
        return mutableBitmap;
    }

    /**
     * The overlay is sized to the target view, so the dest snapshot is shown in the target's
     * bounds. mImageView is reused and added only when it has no parent, so a second call does not
     * attach a duplicate.
     */
    private boolean prepare() {

        if (mContextReference.get() == null)
            return true;

        ViewGroup localViewGroup = ((ViewGroup) mContextReference.get().getWindow().getDecorView());

        mBitmap = drawViewToBitmap(mDest, mDest.getWidth(), mDest.getHeight());

        if (mImageView == null)
            mImageView = new ImageView(mContextReference.get());

        mImageView.setImageBitmap(mBitmap);

        int[] location = new int[2];
        float x,y;
        mTarget.getLocationOnScreen(location);
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(mTarget.getWidth(), mTarget.getHeight());
        x = location[0];
        y = location[1];
        mImageView.setX(x);
        mImageView.setY(y);

        if(mImageView.getParent() == null) {
            localViewGroup.addView(mImageView, localLayoutParams);
            localViewGroup.requestLayout();
        }
        return true;
    }

    /**
     * Frees the snapshot and detaches the overlay; clearing mImageView makes the next prepare
     * build a fresh ImageView.
     */
    private void reset(){
        mBitmap.recycle();
        mBitmap = null;
        if(mImageView.getParent() != null)
            ((ViewGroup)mImageView.getParent()).removeView(mImageView);
        mImageView = null;
    }

    private CartToImageAnimationUtils setDestRect(float x, float y) {

        this.destX = x;
        this.destY = y;
        return this;
    }

    private CartToImageAnimationUtils setOriginRect(float x, float y) {
        this.originX = x;
        this.originY = y;
        return this;
    }

    public CartToImageAnimationUtils attachActivity(Activity activity) {
        mContextReference = new WeakReference<>(activity);
        return this;
    }

    /**
     * End X is startX + (destScreenX - (overlayScreenX + (originX - 2*length)/2)) + destX/2 -
     * length, with length = max(dest width, dest height). Example: target 100 wide at screen x 50,
     * dest 40x40 at screen x 300. length is 40 and (100-80)/2 = 10. 300-(50+10) = 240, then
     * 240+20-40 = 220, so X runs from 50 to 270. Y is built the same way from heights.
     */
    private void startItemAnimation(final float scale) {

        float length = Math.max(destX, destY);

        int[] locationOrigin = new int[2],locationDest=new int[2];
        mImageView.getLocationOnScreen(locationOrigin);
        mDest.getLocationOnScreen(locationDest);


        // mSrcX holds the overlay's Y and mSrcY its X, and each is used that way below.
        float mSrcX = mImageView.getY();
        float mSrcY = mImageView.getX();

        ObjectAnimator rotationXTranslation = ObjectAnimator.ofFloat(mImageView, View.X, mSrcY,  (mSrcY + ((locationDest[0])-
                (locationOrigin[0] + (((originX * 1f) - (2f * length * 1f)) / 2))) + (0.5f * destX * 1f) - (length * 1f)) );
        ObjectAnimator rotationYTranslation = ObjectAnimator.ofFloat(mImageView, View.Y, mSrcX, (mSrcX + ((locationDest[1])-
                (locationOrigin[1] + (((originY * 1f) - (2f * length * 1f)) / 2))) + (0.5f * destY * 1f) - (length * 1f)) );

        // Grows the image horizontally while easing out the movement
        rotationXTranslation.setInterpolator(new TimeInterpolator() {
            // Returns 1-(t-1)^2, so at t = 0.5 the view has covered 0.75 of its path, while the
            // scale set here rises linearly from 0 to scale.
            public float getInterpolation(float input) {

                mImageView.setScaleX(scale * input);

                return (float)-Math.pow(input - 1, 2) + 1;
            }
        });
        // Grows the image vertically while easing out the movement
        rotationYTranslation.setInterpolator(new TimeInterpolator() {
            public float getInterpolation(float input) {

                mImageView.setScaleY(scale * input);

                return (float)-Math.pow(input - 1, 2) + 1;
            }
        });

        AnimatorSet rotateAndTranslateAnimatorSet = new AnimatorSet();

        rotateAndTranslateAnimatorSet.playTogether(rotationXTranslation, rotationYTranslation);
        rotateAndTranslateAnimatorSet.setDuration(mMoveDuration);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();

        // Animates scale from 0 to 0 over mDisappearDuration (0 by default), so the overlay
        // vanishes as soon as the move ends and before reset runs.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mImageView, View.SCALE_Y, 0, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mImageView, View.SCALE_X, 0, 0);

        scaleAnimatorSet.setDuration(mDisappearDuration);
        scaleAnimatorSet.playTogether(scaleX, scaleY);

        AnimatorSet finalAnimatorSet = new AnimatorSet();
        // Move first, then hide; the listener below fires once, after both sets end.
        finalAnimatorSet.playSequentially(rotateAndTranslateAnimatorSet, scaleAnimatorSet);

        finalAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The caller is told before reset, so the overlay and bitmap still exist during
                // its callback; only the end event is forwarded.
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationEnd(animation);

                reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        finalAnimatorSet.start();

    }

    /**
     * scale is the final scale factor, reached when the movement finishes.
     */
    public void startAnimation(float scale){
        if(prepare())
            startItemAnimation(scale);
    }

    public CartToImageAnimationUtils setAnimationListener(
            Animator.AnimatorListener listener) {
        mAnimationListener = listener;
        return this;
    }

    /**
     * Width and height are captured here and feed the end-position formula, so they are zero if
     * the view is not yet laid out.
     */
    public CartToImageAnimationUtils setDestView(ImageView imageView) {
        this.mDest = imageView;
        setDestRect(mDest.getWidth(),mDest.getHeight());
        return this;
    }

    public CartToImageAnimationUtils setTargetView(ImageView imageView) {
        this.mTarget = imageView;
        setOriginRect(mTarget.getWidth(),mTarget.getHeight());
        return this;
    }

}
