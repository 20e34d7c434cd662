package com.ralvilin.ralvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * A pop-up anchored at a point of the screen: the layout it is given sits in a card beside the
 * point, with a small arrow pointing at it, over a full-screen layer of the outside colour. The
 * setters chain and show() opens it; a tap outside (if allowed), Back or dismiss() closes it.
 * Gravity says on which side of the point the card goes: GRAVITY_TOP (0) above, GRAVITY_BOTTOM
 * (1) below, GRAVITY_RIGHT (3) to the right. The card is moved along the side as needed to stay
 * on screen; the arrow stays at the point.
 */
public class EasyDialogCardView {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_RIGHT = 3;
    private static final int ARROW_SIZE_DP = 8;
    private static final int SCREEN_MARGIN_DP = 5;
    private static final int CARD_RADIUS_DP = 4;
    private static final int CARD_ELEVATION_DP = 4;

    private final Context context;
    private final Activity activity;
    /**
     * False shows the layout bare: no card, no arrow, only the background colour behind it (for
     * layouts that draw their own bubble).
     */
    private final boolean showCard;
    private final Dialog dialog;
    private final PopupLayout rootLayout;
    private final FrameLayout cardLayout;
    private final ScrollView scrollView;
    private final ArrowView arrowView;

    private int[] location = new int[2];
    private int[] animationLocation;
    private int gravity = GRAVITY_BOTTOM;
    private int animationDuration = 0;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = false;
    private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean isDismissing = false;
    private OnDialogDismissListener onDialogDismissListener;
    private OnEasyDialogDismissed onEasyDialogDismissed;

    public EasyDialogCardView(Context context, Activity activity) {
        this(context, activity, true);
    }

    public EasyDialogCardView(Context context, Activity activity, boolean showCard) {
        this.context = context;
        this.activity = activity;
        this.showCard = showCard;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = new PopupLayout(context);
        scrollView = new ScrollView(context);
        if (showCard) {
            CardView cardView = new CardView(context);
            cardView.setRadius(dp(CARD_RADIUS_DP));
            cardView.setCardElevation(dp(CARD_ELEVATION_DP));
            cardLayout = cardView;
        } else {
            cardLayout = new FrameLayout(context);
        }
        cardLayout.addView(scrollView);
        arrowView = new ArrowView(context);
        arrowView.setVisibility(showCard ? View.VISIBLE : View.GONE);
        rootLayout.addView(cardLayout);
        rootLayout.addView(arrowView);
        setBackgroundColor(Color.WHITE);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches outside the card reach here or are acted on.
                if (event.getAction() == MotionEvent.ACTION_DOWN && touchOutsideDismiss
                        && !isInside(cardLayout, event) && !isInside(arrowView, event)) {
                    dismiss();
                }
                return true;
            }
        });
        dialog.setContentView(rootLayout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Back closes the dialog without going through dismiss().
                if (!isDismissing) {
                    isDismissing = true;
                    if (onDialogDismissListener != null) {
                        onDialogDismissListener.onDialogDismiss();
                    }
                }
                if (onEasyDialogDismissed != null) {
                    onEasyDialogDismissed.onDismissed();
                }
            }
        });
    }

    /**
     * The view shown in the card; it scrolls when taller than setLinearLayoutHeight allows.
     */
    public EasyDialogCardView setLayout(View layout) {
        scrollView.removeAllViews();
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        scrollView.addView(layout);
        return this;
    }

    public EasyDialogCardView setBackgroundColor(int color) {
        if (cardLayout instanceof CardView) {
            ((CardView) cardLayout).setCardBackgroundColor(color);
        } else {
            cardLayout.setBackgroundColor(color);
        }
        arrowView.setColor(color);
        return this;
    }

    /**
     * The point (screen coordinates) the pop-up is anchored at.
     */
    public EasyDialogCardView setLocation(int[] location) {
        this.location = new int[]{location[0], location[1]};
        return this;
    }

    public EasyDialogCardView setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Duration in milliseconds of the scale animation that opens and closes the pop-up; 0 (the
     * default) shows and closes it at once.
     */
    public EasyDialogCardView setAnimationScaleShow(int duration) {
        this.animationDuration = duration;
        return this;
    }

    /**
     * The screen point the pop-up grows from and shrinks back to (the anchor point if not set).
     */
    public EasyDialogCardView setAnimationStartAndEndLocation(int[] location) {
        this.animationLocation = new int[]{location[0], location[1]};
        return this;
    }

    public EasyDialogCardView setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /**
     * True makes the card as wide as the screen (less a small margin) instead of its layout.
     */
    public EasyDialogCardView setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * The colour of the full-screen layer behind the pop-up.
     */
    public EasyDialogCardView setOutsideColor(int color) {
        rootLayout.setBackgroundColor(color);
        return this;
    }

    /**
     * Fixes the height of the card's content in pixels.
     */
    public void setLinearLayoutHeight(int height) {
        this.contentHeight = height;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    public void setOnEasyDialogDismissed(OnEasyDialogDismissed onEasyDialogDismissed) {
        this.onEasyDialogDismissed = onEasyDialogDismissed;
    }

    public EasyDialogCardView show() {
        if (activity.isFinishing()) {
            return this;
        }
        int margin = (int) dp(SCREEN_MARGIN_DP);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(margin, margin, margin, margin);
        cardLayout.setLayoutParams(cardParams);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, contentHeight));
        int arrowSize = (int) dp(ARROW_SIZE_DP);
        boolean vertical = gravity == GRAVITY_TOP || gravity == GRAVITY_BOTTOM;
        arrowView.setLayoutParams(new FrameLayout.LayoutParams(vertical ? 2 * arrowSize : arrowSize, vertical ? arrowSize : 2 * arrowSize));
        arrowView.invalidate();
        isDismissing = false;
        rootLayout.isPlaced = false;
        dialog.show();
        return this;
    }

    /**
     * Closes the pop-up, shrinking it first when an animation duration is set.
     */
    public void dismiss() {
        if (isDismissing || !dialog.isShowing()) {
            return;
        }
        isDismissing = true;
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDialogDismiss();
        }
        if (animationDuration > 0) {
            startScaleAnimation(1f, 0f);
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            }, animationDuration);
        } else {
            closeDialog();
        }
    }

    private void closeDialog() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // The activity's window may already be gone.
            }
        }
    }

    private void startScaleAnimation(float from, float to) {
        int[] point = animationLocation != null ? animationLocation : location;
        int[] origin = new int[2];
        rootLayout.getLocationOnScreen(origin);
        for (View view : new View[]{cardLayout, arrowView}) {
            ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                    Animation.ABSOLUTE, point[0] - origin[0] - view.getLeft(),
                    Animation.ABSOLUTE, point[1] - origin[1] - view.getTop());
            animation.setDuration(animationDuration);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    private static boolean isInside(View view, MotionEvent event) {
        return view.getVisibility() == View.VISIBLE && event.getX() >= view.getLeft() && event.getX() < view.getRight()
                && event.getY() >= view.getTop() && event.getY() < view.getBottom();
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Called when the pop-up starts to close, however it is closed.
     */
    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }

    /**
     * Called once the pop-up has closed.
     */
    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    /**
     * The full-screen layer: places the card and the arrow beside the anchor point once their
     * sizes are known, and starts the opening animation the first time.
     */
    private class PopupLayout extends FrameLayout {
        private boolean isPlaced;

        PopupLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] origin = new int[2];
            getLocationOnScreen(origin);
            int x = location[0] - origin[0];
            int y = location[1] - origin[1];
            FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) cardLayout.getLayoutParams();
            int cardWidth = cardLayout.getMeasuredWidth();
            int cardHeight = cardLayout.getMeasuredHeight();
            int arrowWidth = arrowView.getMeasuredWidth();
            int arrowHeight = arrowView.getMeasuredHeight();
            int arrowLength = showCard ? Math.min(arrowWidth, arrowHeight) : 0;
            int cardLeft;
            int cardTop;
            int arrowLeft;
            int arrowTop;
            if (gravity == GRAVITY_TOP) {
                arrowLeft = x - arrowWidth / 2;
                arrowTop = y - arrowLength;
                cardLeft = x - cardWidth / 2;
                cardTop = y - arrowLength - cardHeight;
            } else if (gravity == GRAVITY_RIGHT) {
                arrowLeft = x;
                arrowTop = y - arrowHeight / 2;
                cardLeft = x + arrowLength;
                cardTop = y - cardHeight / 2;
            } else {
                arrowLeft = x - arrowWidth / 2;
                arrowTop = y;
                cardLeft = x - cardWidth / 2;
                cardTop = y + arrowLength;
            }
            // Slide the card along its side to keep it within the margins; the arrow stays put.
            if (gravity == GRAVITY_TOP || gravity == GRAVITY_BOTTOM) {
                cardLeft = clamp(cardLeft, cardParams.leftMargin, getWidth() - cardParams.rightMargin - cardWidth);
            } else {
                cardTop = clamp(cardTop, cardParams.topMargin, getHeight() - cardParams.bottomMargin - cardHeight);
            }
            cardLayout.layout(cardLeft, cardTop, cardLeft + cardWidth, cardTop + cardHeight);
            arrowView.layout(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowTop + arrowHeight);
            if (!isPlaced) {
                isPlaced = true;
                if (animationDuration > 0) {
                    startScaleAnimation(0f, 1f);
                }
            }
        }

        private int clamp(int value, int min, int max) {
            return max < min ? min : Math.max(min, Math.min(max, value));
        }
    }

    /**
     * A triangle in the card's colour pointing from the card to the anchor point.
     */
    private class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            path.reset();
            if (gravity == GRAVITY_TOP) {
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width / 2f, height);
            } else if (gravity == GRAVITY_RIGHT) {
                path.moveTo(width, 0);
                path.lineTo(0, height / 2f);
                path.lineTo(width, height);
            } else {
                path.moveTo(0, height);
                path.lineTo(width / 2f, 0);
                path.lineTo(width, height);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
