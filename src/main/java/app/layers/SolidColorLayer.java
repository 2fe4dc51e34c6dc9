/*
 * Draws a layer in one animated color. Cap, join, miter limit, opacity, width and dash settings
 * come from the stroke data and go to the base class. The color animation and an optional color
 * filter animation are registered with the layer, and at each draw their current values are copied
 * to the paint before the base class draws.
 */
package app.layers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.value.LottieValueCallback;

public class SolidColorLayer extends BaseContentLayer{
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
    private final BaseLayer layer;
    private final boolean hidden;
    private final String name;

    public SolidColorLayer(LottieDrawable lottieDrawable, BaseLayer layer, ShapeStroke fillData) {
        super(lottieDrawable, layer, fillData.getCapType().toPaintCap(), fillData.getJoinType().toPaintJoin(),
                fillData.getMiterLimit(), fillData.getOpacity(), fillData.getWidth(),
                fillData.getLineDashPattern(), fillData.getDashOffset());
        this.layer = layer;
        name = fillData.getName();
        hidden = fillData.isHidden();

        // Added to the layer so it follows the layer's progress; the update listener lets its
        // value changes reach this object.
        colorAnimation = fillData.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        // STROKE_COLOR overrides the color animation's value. COLOR_FILTER swaps in a
        // callback-driven animation, first removing any previous one from the layer so only one is
        // advanced; a null callback just clears it.
        if (property == LottieProperty.STROKE_COLOR) {
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }

            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden)
            return;

        // The cast requires colorAnimation to be a ColorKeyframeAnimation. The value is read at
        // draw time, so each frame uses the current animated color.
        paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());

        if (colorFilterAnimation != null)
            paint.setColorFilter(colorFilterAnimation.getValue());

        super.drawLayer(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }
}
