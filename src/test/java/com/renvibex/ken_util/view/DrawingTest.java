/*
 * Robolectric tests of two drawing helpers: CircleView's fill and AnimationUtil's translate
 * animations. drawnCircleColour lays a view out at 40 x 30, draws it into a bitmap canvas and
 * reads the first arc from Robolectric's canvas history, checking its shape before returning its
 * colour. translationAtEnd runs an animation to its end on a 100 x 50 view and reads the x and y
 * translation from the result matrix.
 */
package com.renvibex.ken_util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.renvibex.ken_util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /** The colour of the one filled arc the view draws over its whole bounds. */
    private static int drawnCircleColour(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 40, 30);
        view.draw(canvas);
        ShadowCanvas.ArcPaintHistoryEvent arc = shadowOf(canvas).getDrawnArc(0);
        // The oval is the full bounds, so a 40 x 30 view draws an ellipse rather than a circle.
        assertEquals(new RectF(0, 0, 40, 30), arc.oval);
        assertEquals(360f, arc.sweepAngle, 0f);
        assertTrue(arc.useCenter);
        assertEquals(Paint.Style.FILL_AND_STROKE, arc.paint.getStyle());
        return arc.paint.getColor();
    }

    @Test
    public void circleViewFillsACircleInItsColour() {
        CircleView view = new CircleView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.circle_color, "#ff00ff00").build());
        assertEquals(Color.GREEN, drawnCircleColour(view));

        view.setCircleColor(Color.BLUE);
        assertEquals(Color.BLUE, drawnCircleColour(view));
    }

    private static float[] translationAtEnd(TranslateAnimation animation) {
        // The view is 100 x 50 inside a 400 x 400 parent, so fractions of the view's own size
        // scale x by 100 and y by 50.
        animation.initialize(100, 50, 400, 400);
        animation.setDuration(100);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        // Start time 0 plus duration 100 is the end, so the transformation holds the final offset.
        animation.getTransformation(100, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void translateAnimationsMoveByTheViewsOwnSize() {
        // Moving from 0 to 1 of the view's own width gives 1 x 100 = 100 px in x and nothing in y.
        float[] x = translationAtEnd(AnimationUtil.createTranslateAnimationX(0, 1));
        assertEquals(100f, x[0], 0f);
        assertEquals(0f, x[1], 0f);

        // x goes from 0 to 0.5 x 100 = 50 and y from 0 to 2 x 50 = 100, which shows the argument
        // order fromX, toX, fromY, toY.
        float[] xy = translationAtEnd(AnimationUtil.createTranslateAnimation(0, 0.5f, 0, 2));
        assertEquals(50f, xy[0], 0f);
        assertEquals(100f, xy[1], 0f);
    }
}
