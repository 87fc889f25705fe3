/*
 * An ImageView that loads a picture by URL and lets the user pan it by dragging, zoom by pinching,
 * and go back to the fit scale by double tapping. The display is driven by one Matrix built from
 * scale followed by the offsetX/offsetY translation; every gesture updates those values and calls
 * updateMatrix. imageWidth, scale and minScale are static and so shared by all instances, while
 * imageHeight and the offsets belong to each view. After a pinch or double tap, ZoomAnimator moves
 * scale and offsets linearly to a clamped target, one step per onDraw, invalidating until it is
 * done.
 */
package jp.drabelio.android.cl_smart.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import app.dialog.ProgressDialog;
import app.ui2.TitleBarFragment;
import app.ui3.BitmapCache;

import jp.drabelio.android.cl_smart.CLApplication;

@SuppressLint("AppCompatCustomView")
public class ScaleGestureImageView extends ImageView
{

    /**
     * Static, like scale and minScale below, so every instance reads and writes the same value.
     * onSizeChanged skips recomputing while this is zero.
     */
    public static int   imageWidth  = 0;
    public int          imageHeight = 0;
    public static float scale       = 0.0f;
    /**
     * The scale at which the whole image just fits the view. computeScaleLimits sets it, and it
     * serves as the double-tap target and the pinch floor.
     */
    public static float minScale    = 0.0f;
    /**
     * Bounds applied when a pinch ends. maxScaleLimit is never below MAX_SCALE and minScaleLimit
     * is never above MIN_SCALE; both stretch to include minScale.
     */
    public float   maxScaleLimit;
    public float   minScaleLimit;
    /**
     * Screen position of the image's top-left corner, applied after scaling.
     */
    public float   offsetX  = 0.0f;
    public float   offsetY  = 0.0f;

    public ScaleGestureDetector scaleDetector;

    public final static float MIN_SCALE                   = 1.0f;
    public final static float MAX_SCALE                   = 2.0f;
    public static final long ANIMATION_DURATION = 150;

    public Object           requestToken;
    public ProgressDialog   progressDialog;
    public GestureDetector gestureDetector;

    public final Matrix imageMatrix = new Matrix();

    /**
     * Placement along one axis, used only when the scaled image is no larger than the view on that
     * axis.
     */
    public static enum Alignment
    {
        START,
        CENTER,
        END;
    }

    public Alignment horizontalAlignment = Alignment.CENTER;
    public Alignment verticalAlignment   = Alignment.CENTER;


    public ScaleGestureImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setupGestures(context);
    }

    public final void setupGestures(Context context)
    {
        // The MATRIX scale type is needed for setImageMatrix in updateMatrix to take effect.
        this.setScaleType(ScaleType.MATRIX);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Clears the image size and scale shared by all instances.
     */
    public static void resetImageState()
    {
        imageWidth = 0;
        // A zero scale makes the next computeScaleLimits call adopt the fit scale.
        scale = 0.0f;
        minScale = 0.0f;
    }

    /**
     * Loads the image from the given URL and shows it.
     *
     * @param dialog
     * @param urlString
     */
    public void loadImage(final TitleBarFragment fragment, final ProgressDialog dialog, String urlString)
    {
        // Both outcomes clear requestToken and call dialog.dismiss() when a dialog is given. On success
        // the intrinsic size is read before the limits, translation and matrix are computed, in
        // that order, since each step uses the one before.
        this.setImageBitmap(null);
        BitmapCache imageManager = CLApplication.instance.getBitmapCache();
        if (this.requestToken != null)
        {
            imageManager.release(this.requestToken);
        }
        this.requestToken = imageManager.load(urlString, new BitmapCache.LoadCallback()
        {
            @Override
            public void onError()
            {
                ScaleGestureImageView.this.requestToken = null;
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoaded(Bitmap bitmap)
            {
                ScaleGestureImageView.this.requestToken = null;
                ScaleGestureImageView.this.setImageBitmap(bitmap);
                ScaleGestureImageView.imageWidth = ScaleGestureImageView.this.getDrawable().getIntrinsicWidth();
                ScaleGestureImageView.this.imageHeight = ScaleGestureImageView.this.getDrawable().getIntrinsicHeight();
                if (ScaleGestureImageView.this.imageMatrix != null)
                {
                    ScaleGestureImageView.this.computeScaleLimits();
                    ScaleGestureImageView.this.recalculateTranslation();
                    ScaleGestureImageView.this.updateMatrix();
                }
                if (null != dialog)
                {
                    dialog.dismiss();
                }
            }
        });
    }

    public final void updateMatrix()
    {
        // setScale followed by postTranslate maps an image point p to p * scale + offset, so the
        // offsets are in screen pixels.
        this.imageMatrix.setScale(scale, scale);
        this.imageMatrix.postTranslate(this.offsetX, this.offsetY);
        this.setImageMatrix(this.imageMatrix);
    }

    public final void recalculateTranslation()
    {
        // Re-clamps both offsets against the current view size and scale; computeTranslation holds
        // the rules.
        this.offsetX = computeTranslation(this.offsetX, scale, imageWidth, this.getWidth(), this.horizontalAlignment);
        this.offsetY = computeTranslation(this.offsetY, scale, this.imageHeight, this.getHeight(), this.verticalAlignment);
    }

    public final void computeScaleLimits()
    {
        // Compute lowest scale factor to fit the image fully
        if ((imageWidth > 0) && (this.imageHeight > 0))
        {
            // Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, so the
            // width limits the fit.
            ScaleGestureImageView.minScale = Math.min((float)this.getWidth() / (float)imageWidth, (float)this.getHeight() / (float)this.imageHeight);
        }
        else
        {
            // When no image size is known, the fit scale falls back to 1.
            ScaleGestureImageView.minScale = MIN_SCALE;
        }

        // For that example, maxScaleLimit = max(0.54, 2) = 2 and minScaleLimit = min(0.54, 1) =
        // 0.54.
        this.maxScaleLimit = Math.max(ScaleGestureImageView.minScale, MAX_SCALE);
        this.minScaleLimit = Math.min(ScaleGestureImageView.minScale, MIN_SCALE);

        // Only an unset scale is replaced, so a resize or a second load keeps the current zoom.
        if (ScaleGestureImageView.scale <= 0.0f)
        {
            ScaleGestureImageView.scale = ScaleGestureImageView.minScale;
        }
    }

    public ScaleGestureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setupGestures(context);
    }

    public ScaleGestureImageView(Context context)
    {
        super(context);
        this.setupGestures(context);
    }

    public final ZoomAnimator animator = new ZoomAnimator();

    public class ZoomAnimator
    {

        public long startTime;

        public float startScale;
        public float startX;
        public float startY;

        public float targetScale;
        public float targetX;
        public float targetY;

        public float scaleDelta;
        public float xDelta;
        public float yDelta;

        public boolean running;

        public long duration = ANIMATION_DURATION;

        public void zoomAt(float scaleTo, float centerX, float centerY)
        {
            // A local ratio of new to current scale minus one, not the field of the same name.
            // Example: scale 1, scaleTo 2, offsetX 0 and centerX 100 give 1, and translateX = 0 +
            // (0 - 100) * 1 = -100. Image point 100, now drawn at 200 - 100 = 100, stays under the
            // tap.
            float scaleDelta = (scaleTo / ScaleGestureImageView.scale) - 1.0f;

            float translateX = ScaleGestureImageView.this.offsetX + (ScaleGestureImageView.this.offsetX - centerX) * scaleDelta;
            float translateY = ScaleGestureImageView.this.offsetY + (ScaleGestureImageView.this.offsetY - centerY) * scaleDelta;

            // The target is clamped before animating, so the animation never ends outside the
            // allowed range.
            translateX = computeTranslation(translateX, scaleTo, imageWidth, ScaleGestureImageView.this.getWidth(), ScaleGestureImageView.this.horizontalAlignment);
            translateY = computeTranslation(translateY, scaleTo, ScaleGestureImageView.this.imageHeight, ScaleGestureImageView.this.getHeight(), ScaleGestureImageView.this.verticalAlignment);

            startAnimation(scaleTo, translateX, translateY);
        }

        public void advance()
        {
            // This is called from every onDraw, so it must return at once when no animation is
            // running.
            if (this.running == false)
            {
                return;
            }

            long currentTime = System.currentTimeMillis();
            long timeSinceStart = currentTime - this.startTime;

            // The final frame snaps exactly to the targets instead of relying on the interpolated
            // value.
            if (timeSinceStart >= this.duration)
            {
                // Done with animating and adjusting.
                this.running = false;
                ScaleGestureImageView.scale = this.targetScale;
                ScaleGestureImageView.this.offsetX = this.targetX;
                ScaleGestureImageView.this.offsetY = this.targetY;
            }
            else
            {
                // Linear interpolation
                float tween = (float)timeSinceStart / this.duration;
                // tween runs from 0 up to just under 1. With a 150 ms duration, 75 ms in gives
                // 0.5, which is halfway between the start and target scale.
                ScaleGestureImageView.scale = this.startScale + (this.scaleDelta * tween);
                ScaleGestureImageView.this.offsetX = this.startX + (this.xDelta * tween);
                ScaleGestureImageView.this.offsetY = this.startY + (this.yDelta * tween);
            }

            ScaleGestureImageView.this.updateMatrix();
            // This redraw calls advance again, so frames keep coming until the duration has
            // passed. The last call also redraws once with running false.
            ScaleGestureImageView.this.invalidate();
        }

        public void startAnimation(float targetScale, float targetX, float targetY)
        {
            // A zoom requested while another is running is dropped, not queued.
            if (this.running == true)
            {
                return;
            }
            if ((targetScale == ScaleGestureImageView.scale) && (targetX == ScaleGestureImageView.this.offsetX) && (targetY == ScaleGestureImageView.this.offsetY))
            {
                return;
            }

            this.startScale = ScaleGestureImageView.scale;
            this.startX = ScaleGestureImageView.this.offsetX;
            this.startY = ScaleGestureImageView.this.offsetY;

            this.targetScale = targetScale;
            this.targetX = targetX;
            this.targetY = targetY;

            // The deltas are taken once from the start values, so the interpolation is linear in
            // time whatever the frame rate.
            this.scaleDelta = targetScale - ScaleGestureImageView.scale;
            this.xDelta = targetX - ScaleGestureImageView.this.offsetX;
            this.yDelta = targetY - ScaleGestureImageView.this.offsetY;

            this.startTime = System.currentTimeMillis();
            this.running = true;
            ScaleGestureImageView.this.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Advancing before drawing lets this frame use the matrix for the current time.
        this.animator.advance();
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The limits and offsets depend on the view size, so they are redone on resize once an
        // image width is known.
        if (imageWidth != 0)
        {
            this.computeScaleLimits();
            this.recalculateTranslation();
            this.updateMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The scale detector sees every event. The gesture detector is skipped during a pinch, so
        // a two-finger move is not also taken as a scroll.
        this.scaleDetector.onTouchEvent(event);

        if (this.scaleDetector.isInProgress() == false)
        {
            this.gestureDetector.onTouchEvent(event);
        }

        // Returning true keeps the whole touch stream coming to this view.
        return true;
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        super.setScaleType(scaleType);
    }

    public static float clamp(float value, float min, float max)
    {
        // max is tested first, so if min exceeds max the result is max.
        if (value >= max)
        {
            return max;
        }
        if (value <= min)
        {
            return min;
        }
        return value;
    }

    public static float clampScale(float scale, float min, float max)
    {
        return clamp(scale, min, max);
    }

    public static float clampTranslation(float translation, float scale, int imageSize, int viewSize, Alignment alignment)
    {
        return computeTranslation(translation, scale, imageSize, viewSize, alignment);
    }

    public static float computeTranslation(float translation, float scale, int imageSize, int viewSize,
                                           Alignment alignment)
    {
        // Example with a view of 1080: an image of 2000 at scale 0.54 is 1080 wide, diff is 0, and
        // CENTER gives 0. At scale 1 it is 2000 wide, diff is -920, and the translation is clamped
        // into [-920, 0] so no gap appears at either edge.
        float w = imageSize * scale;
        float diff = viewSize - w;

        // When the image fits, the incoming translation is ignored and only the alignment decides.
        // For example, a height of 540 in a 1920 view gives diff 1380, and CENTER gives 690.
        if (diff >= 0)
        {
            // Image smaller than view: Translation is determined by alignment.
            switch (alignment)
            {
                case START:
                    return 0.0f;
                case CENTER:
                    return diff * 0.5f;
                case END:
                    return diff;
                default:
                    throw new IllegalArgumentException();
            }
        }
        else
        {
            // Image larger than view: Clamp translation.
            return clamp(translation, diff, 0.0f);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // A double tap always heads to the fit scale minScale, whatever the current zoom,
            // around the tap point.
            float adjScale = minScale;
            float x = e.getX();
            float y = e.getY();
            ScaleGestureImageView.this.animator.zoomAt(adjScale, x, y);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // distanceX/Y are the previous position minus the current one, so subtracting them
            // moves the image with the finger.
            float translateX = ScaleGestureImageView.this.offsetX - distanceX;
            float translateY = ScaleGestureImageView.this.offsetY - distanceY;

            // Panning never changes scale, so clamping at the current scale keeps a larger image
            // covering the view and a smaller one at its alignment position.
            translateX = clampTranslation(translateX, ScaleGestureImageView.scale, imageWidth, ScaleGestureImageView.this.getWidth(), ScaleGestureImageView.this.horizontalAlignment);
            translateY = clampTranslation(translateY, ScaleGestureImageView.scale, ScaleGestureImageView.this.imageHeight, ScaleGestureImageView.this.getHeight(), ScaleGestureImageView.this.verticalAlignment);

            ScaleGestureImageView.this.offsetX = translateX;
            ScaleGestureImageView.this.offsetY = translateY;

            ScaleGestureImageView.this.updateMatrix();
            return true;
        }
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {

        public float lastFocusX;
        public float lastFocusY;

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float factor = detector.getScaleFactor();
            // The scale compounds per event: factors 1.1 then 1.2 take a scale of 1 to 1.32.
            ScaleGestureImageView.scale *= factor;
            if (ScaleGestureImageView.scale <= ScaleGestureImageView.minScale)
            {
                // At or below the fit scale, the scale is pinned and the offsets and matrix are
                // left untouched for this event.
                ScaleGestureImageView.scale = ScaleGestureImageView.minScale;
            }
            else
            {
                float newFocusX = detector.getFocusX();
                float newFocusY = detector.getFocusY();

                // Moves the image with the pinch centre: the point that was under lastFocus,
                // scaled by factor, lands under the new focus. Example: offsetX 0, lastFocusX 100,
                // factor 2 and newFocusX 120 give 120 + 2 * (0 - 100) = -80.
                ScaleGestureImageView.this.offsetX = newFocusX + factor * (ScaleGestureImageView.this.offsetX - this.lastFocusX);
                ScaleGestureImageView.this.offsetY = newFocusY + factor * (ScaleGestureImageView.this.offsetY - this.lastFocusY);

                ScaleGestureImageView.this.updateMatrix();

                this.lastFocusX = newFocusX;
                this.lastFocusY = newFocusY;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Seeds the focus so the first onScale has a previous point to compare with.
            this.lastFocusX = detector.getFocusX();
            this.lastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {

            // Example: a pinch that ends at scale 3 with maxScaleLimit 2 gives 2, which is then
            // animated back around the last focus.
            float adjScale = clampScale(ScaleGestureImageView.scale, ScaleGestureImageView.this.minScaleLimit, ScaleGestureImageView.this.maxScaleLimit);

            // When the image's intrinsic size is smaller than the view on both axes, the pinch
            // result is kept without correction.
            if (ScaleGestureImageView.this.imageHeight < ScaleGestureImageView.this.getHeight() && ScaleGestureImageView.imageWidth < ScaleGestureImageView.this.getWidth())
            {
                return;
            }
            ScaleGestureImageView.this.animator.zoomAt(adjScale, this.lastFocusX, this.lastFocusY);
        }
    }
}
