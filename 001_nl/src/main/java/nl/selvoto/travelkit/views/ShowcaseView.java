package nl.selvoto.travelkit.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import nl.selvoto.travelkit.Id;

/**
 * A hint laid over a screen: it dims everything except a circle around the showcased point and
 * shows its own title, text and button (Id.showcase_button). The button fades it out.
 */
public class ShowcaseView extends RelativeLayout implements View.OnClickListener {

    private static final int DIM_COLOR = Color.argb(190, 0, 0, 0);

    /**
     * Centre of the showcased circle; -1 until a point is set, which puts it in the middle.
     */
    public float showcaseX = -1;
    public float showcaseY = -1;

    private float radius;
    private Paint clearPaint;
    private ShowcaseListener listener;

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        // Draws in its own layer, so the cleared circle shows the screen beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View button = findViewById(Id.showcase_button);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    /**
     * Showcases the centre of the anchor once it is laid out.
     */
    public void setShowcaseView(View anchor) {
        post(new ShowcaseAnchorUpdater(this, anchor));
    }

    public void setOnShowcaseEventListener(ShowcaseListener listener) {
        this.listener = listener;
    }

    /**
     * Sets up what onDraw needs: the paint that clears the circle and its radius.
     */
    void prepareDrawing() {
        if (clearPaint == null) {
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        radius = 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prepareDrawing();
        canvas.drawColor(DIM_COLOR);
        float x = showcaseX < 0 ? getWidth() / 2f : showcaseX;
        float y = showcaseY < 0 ? getHeight() / 2f : showcaseY;
        canvas.drawCircle(x, y, radius, clearPaint);
        super.onDraw(canvas);
    }

    /**
     * Fades the showcase out; it is gone once the fade ends.
     */
    public void hide() {
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fade.addListener(new ShowcaseHideListener(this));
        fade.start();
        if (listener != null) {
            listener.onShowcase(this);
        }
    }

    @Override
    public void onClick(View view) {
        hide();
    }
}
