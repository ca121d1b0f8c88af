/*
 * Shows the static snapshot bitmap over this view and slides it sideways to uncover what lies
 * beneath it. When the snapshot is parked, a strip revealWidth wide stays visible and can be
 * tapped. prepare must run first: it sets the interpolator and host activity, builds the snapshot
 * with an optional shadow strip, and fixes the touchable range. slideIn, slideOut and
 * launchActivity each pick a start and end offset and restart the one shared ValueAnimator.
 * updateOffset turns an animation fraction into offset, and onDraw shifts the bitmap left by that
 * many pixels. The snapshot, the previous activity and the started flag are static, so every
 * instance shares them.
 */
package me.nortavel.kit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import android.animation.ValueAnimator;

import me.nortavel.kit.util.DimensionUtils;

public class RevealView extends View {

    private static final String TAG = RevealView.class.getSimpleName();

    private Bitmap snapshot;
    private int bitmapWidth, bitmapHeight;
    private int revealWidth;
    private int overlapWidth;
    private long offset;
    private long startOffset, endOffset;
    private int minX;
    private int maxX;
    private boolean pressed = false;
    private boolean leftToRight;
    private String firstActivityName;
    private int animDuration;
    Activity activity;
    /**
     * Static and shared by every instance. launchActivity and finishActivities may finish it.
     */
    private static Activity previousActivity;
    int revealDuration;

    /**
     * While any of hiding, launching or sliding is set, onTouchEvent swallows every touch. sliding
     * starts as true, so touches are blocked until it is cleared.
     */
    boolean hiding;
    boolean launching;
    boolean sliding = true;
    Intent nextIntent;

    private boolean drawn;
    private Matrix matrix = new Matrix();
    private Interpolator interpolator;

    public static Activity getPreviousActivity() {
        return previousActivity;
    }

    public RevealView(Context context) {
        super(context);
        initView();
    }

    public RevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RevealView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The view fills its RelativeLayout parent. It shows the shared snapshot as its background
        // until the first onDraw takes over.
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        //noinspection deprecation
        this.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), previousBitmap));
    }

    /**
     * @param activity The activity hosting the slide (this is used to finish the activity).
     * @param revealWidth The width (in dp) of the snapshot that stays visible and touchable.
     * @param overlapDrawableRes An optional shadow drawable drawn beside the snapshot, used when overlapWidth > 0.
     * @param overlapWidth The  width of the above drawable.
     * @param animDuration Duration for the sliding animations.
     * @param leftToRight The direction of the swipe.
     * @param revealDuration Duration for the reveal.
     */
    public void prepare(Activity activity, Interpolator interpolator, int revealWidth, int overlapDrawableRes, int overlapWidth, int animDuration, boolean leftToRight, int revealDuration) {
        this.revealDuration = revealDuration;
        this.interpolator = interpolator;
        this.activity = activity;

        // With no snapshot there is nothing to reveal, so both the previous activity and the host
        // activity are finished at once.
        if (previousBitmap == null) {
            this.finishActivities();
        } else {

            bitmapWidth = previousBitmap.getWidth();
            bitmapHeight = previousBitmap.getHeight();
            this.revealWidth = DimensionUtils.dpToPx(revealWidth, getContext().getResources());
            this.overlapWidth = DimensionUtils.dpToPx(overlapWidth, getContext().getResources());
            this.animDuration = animDuration;
            this.leftToRight = leftToRight;

            // minX and maxX are the screen-x range of the visible strip. For example, with a
            // 1080px bitmap and a 180px reveal, left-to-right gives 0 to 180 and right-to-left
            // gives 900 to 1080.
            if (this.leftToRight) {
                this.maxX = this.revealWidth;
                this.minX = 0;
            } else {
                this.maxX = bitmapWidth;
                this.minX = bitmapWidth - this.revealWidth;
            }

            // The composed bitmap is wider than the snapshot by overlapWidth. For right-to-left
            // the shadow takes the left edge and the snapshot is shifted right past it; for
            // left-to-right the shadow follows the snapshot's right edge.
            Bitmap tempBitmap = Bitmap.createBitmap(bitmapWidth + this.overlapWidth,
                    bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);

            Matrix matrix = new Matrix();
            if (!this.leftToRight && this.overlapWidth > 0) {
                matrix.postTranslate(this.overlapWidth, 0);
            }
            canvas.drawBitmap(previousBitmap, matrix, null);

            if (this.overlapWidth > 0) {
                Drawable shadow = getContext().getResources().getDrawable(overlapDrawableRes);
                if (!this.leftToRight) {
                    shadow.setBounds(0, 0, this.overlapWidth, bitmapHeight);
                } else {
                    shadow.setBounds(bitmapWidth, 0, bitmapWidth + this.overlapWidth, bitmapHeight);
                }
                shadow.draw(canvas);
            }

            snapshot = tempBitmap;

            animator.addUpdateListener(new RevealUpdateListener(this));
            animator.setDuration(animDuration);

            // For right-to-left the initial offset skips the shadow strip, so the snapshot lines
            // up with the screen's left edge.
            if (!this.leftToRight) {
                offset = this.overlapWidth;
            } else {
                offset = 0;
            }
        }
    }

    private ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The reveal is started only once, from the first draw, after the view has been laid out.
        // The background is then dropped because the snapshot is drawn by hand from here on.
        if (!drawn) {
            started = false;
            drawn = true;
            this.post(new StartRevealThread(this));
            //noinspection deprecation
            this.setBackgroundDrawable(null);
        }
        matrix.setTranslate(0, 0);
        // A positive offset moves the bitmap left and a negative one moves it right.
        matrix.postTranslate(-offset, 0);
        canvas.drawBitmap(snapshot, matrix, null);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean consumed = true;

        // Touches count only when no animation state is set. A press must go down within
        // minX..maxX in raw screen x, and the release after it fires performClick. Any other event
        // is passed on.
        if (!launching && !hiding && !sliding) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressed) {
                    pressed = false;
                    performClick();
                } else {
                    consumed = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (minX <= event.getRawX() && event.getRawX() <= maxX) {
                    consumed = true;
                    pressed = true;
                } else {
                    consumed = false;
                }
            } else {
                consumed = false;
            }
        }
        return consumed;
    }

    /**
     * Using the 1080/180 example: left-to-right runs offset from 0 to 900, leaving the snapshot's
     * right 180px at screen 0..180. Right-to-left runs from overlapWidth to overlapWidth - 900,
     * which puts the snapshot's left edge at 900.
     */
    public void slideIn(boolean animated) {
        sliding = true;
        int animTime = (animated) ? animDuration : 0;
        int startX;
        int endX;
        if (leftToRight) {
            endX = bitmapWidth - revealWidth;
            startX = 0;
        } else {
            endX = -(bitmapWidth - revealWidth);
            startX = overlapWidth;
        }
        startAnimation(startX, endX, animTime);
    }

    /**
     * Starts from the parked offset and ends where prepare left it: 0 for left-to-right and
     * overlapWidth for right-to-left, so the snapshot covers the screen again.
     */
    public void slideOut(boolean animated) {
        hiding = true;
        int animTime = (animated) ? animDuration : 0;
        int startX;
        int endX;
        if (leftToRight) {
            startX = -(revealWidth - bitmapWidth);
            endX = -(bitmapWidth - revealWidth);
        } else {
            startX = overlapWidth - (bitmapWidth - revealWidth);
            endX = bitmapWidth - revealWidth;
        }
        startAnimation(startX, endX, animTime);
    }

    /**
     * When firstActivityName is set, nextIntent must name an explicit component. Going back to the
     * first activity clears the stack above it; otherwise a previous activity that is not the
     * first one is finished.
     */
    public void launchActivity(boolean animated, Intent nextIntent) {
        launching = true;
        if (firstActivityName != null && firstActivityName.equals(nextIntent.getComponent().getClassName())) {
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (previousActivity != null && firstActivityName != null && !previousActivity.getClass().getName().equals(firstActivityName)) {
            previousActivity.finish();
        }
        this.nextIntent = nextIntent;
        // Runs at a third of the slide duration. Left-to-right ends at offset 1080 + overlapWidth,
        // fully off the left edge; right-to-left ends at -1080, fully off the right.
        int animTime = (animated) ? animDuration / 3 : 0;
        int startX;
        int endX;
        if (leftToRight) {
            // Move from right to left
            startX = bitmapWidth - revealWidth;
            endX = revealWidth + overlapWidth;
        } else {
            // Move from left to right
            startX = overlapWidth - (bitmapWidth - revealWidth);
            endX = -(revealWidth + overlapWidth);
        }
        startAnimation(startX, endX, animTime);
    }

    public void finishActivities() {
        launching = true;
        if (previousActivity != null) {
            previousActivity.finish();
        }
        activity.finish();
    }

    /**
     * cancel before start makes the animator always restart from fraction 0, even if it is
     * running. An animTime of 0 jumps straight to the end.
     */
    protected void startAnimation(long startOffset, long endOffset, long animTime) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;

        animator.setDuration(animTime);
        animator.cancel();
        animator.start();
    }

    protected void updateOffset(float animRatio) {
        float ratio = interpolator.getInterpolation(animRatio);
        // Despite its name, endOffset is added as a distance from startOffset, not used as a
        // target. For example, start 0, end 900 and ratio 0.5 give an offset of 450.
        offset = Math.round(ratio * endOffset + startOffset);
    }

    private static Bitmap previousBitmap;
    private static boolean started = false;

    final void postStart() {
        post(new FinishActivityThread(this));
    }

    /**
     * launchActivity compares this name against the target intent's class and the previous
     * activity's class.
     */
    public void setFirstActivityName(String firstActivityName) {
        this.firstActivityName = firstActivityName;
    }
}
