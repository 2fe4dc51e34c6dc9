/*
 * Rounds the sharp corners of an animated path by replacing each corner point with two cut points
 * joined by a cubic arc, with the cut distance set by an animated radius. The radius animation is
 * added to the layer, and each value change invalidates the drawable so the next frame redraws.
 * modifyShape first asks prepareVertices for an output shape sized to the number of output curves,
 * then fills it in one pass over the input curves, writing each corner into the current output
 * slot and the slot before it. The output ShapeData is cached and reused, so each call that needs
 * the same curve count overwrites the shape it returned before.
 */
package app.layers;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.content.ShapeModifierContent;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.model.content.RoundedCorners;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class RoundedCornersContent implements ShapeModifierContent, BaseKeyframeAnimation.AnimationListener {
    private final LottieDrawable lottieDrawable;
    private final BaseKeyframeAnimation<Float, Float> radiusAnimation;
    private ShapeData cachedShape;
    private final String name;

    /**
     * Rounds the quotient toward negative infinity: for -1 / 5 the plain division gives 0, the
     * signs differ and 0 * 5 != -1, so the result becomes -1.
     */
    private static int floorDiv(int x, int y) {
        int r = x / y;
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }

    /**
     * The result is never negative for a positive divisor, which lets index i - 1 wrap around:
     * floorMod(-1, 5) = -1 - (-1 * 5) = 4, the last curve.
     */
    private static int floorMod(int x, int y) {
        return x - (floorDiv(x, y) * y);
    }

    public RoundedCornersContent(LottieDrawable drawable, BaseLayer layer, RoundedCorners data) {
        lottieDrawable = drawable;
        name = data.getName();
        radiusAnimation = data.getCornerRadius().createAnimation();
        layer.addAnimation(radiusAnimation);
        radiusAnimation.addUpdateListener(this);
    }

    public BaseKeyframeAnimation<Float, Float> getRadiusAnimation() {
        return radiusAnimation;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {

    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    /**
     * Counts output curves without writing them. A corner that gets rounded needs two curves (the
     * one ending at the first cut point, and the arc), and any other point needs one. The cached
     * shape is rebuilt only when that count changes; otherwise its curve objects are reused and
     * only its closed flag is updated.
     */
    private ShapeData prepareVertices(ShapeData shape) {
        List<CubicCurveData> holder = shape.getCurves();
        boolean isClosed = shape.isClosed();
        int vertCount = 0;

        for (int i = holder.size() - 1; i > -1; --i) {
            CubicCurveData vertex = holder.get(i);
            CubicCurveData prevVertex = holder.get(floorMod(i - 1, holder.size()));
            // The first curve of an open path has no previous curve to wrap to, so the path's
            // initial point serves as the corner and as its own tangent.
            PointF prevStartPoint = (i == 0 && !isClosed) ? shape.getInitialPoint() : prevVertex.getVertex();
            PointF prevOutTangent = (i == 0 && !isClosed) ? prevStartPoint : prevVertex.getControlPoint2();
            PointF startPoint = vertex.getControlPoint1();

            // False at the first and last curves of an open path.
            boolean hasRoundedCorner = (!shape.isClosed() && (i == 0 || i == holder.size() - 1)) == false;

            // A corner is rounded only when both control points next to it lie on the point
            // itself. This test must stay identical to the one in modifyShape, or the slot count
            // and the writes there disagree.
            if (prevOutTangent.equals(prevStartPoint) && startPoint.equals(prevStartPoint) && hasRoundedCorner)
                vertCount += 2;
            else
                vertCount++;
        }

        // Cache shape.
        if (cachedShape == null || cachedShape.getCurves().size() != vertCount) {
            List<CubicCurveData> newHolder = new ArrayList<>(vertCount);
            for (int i = 0; i < vertCount; i++) {
                newHolder.add(new CubicCurveData());
            }
            cachedShape = new ShapeData(new PointF(), false, newHolder);
        }
        cachedShape.setClosed(isClosed);

        return cachedShape;
    }

    @Override
    public ShapeData modifyShape(ShapeData shape) {
        List<CubicCurveData> holder = shape.getCurves();

        // Paths with two or fewer curves, and a zero radius, return the input object itself,
        // unmodified.
        if (holder.size() <= 2)
            return shape;

        float radius = radiusAnimation.getValue().floatValue();
        if (radius == 0f)
            return shape;

        ShapeData newShape = prepareVertices(shape);

        newShape.setInitialPoint(shape.getInitialPoint().x, shape.getInitialPoint().y);

        List<CubicCurveData> newHolder = newShape.getCurves();
        boolean isClosed = shape.isClosed();

        // i walks the input curves and ri walks the output slots. A rounded corner advances ri by
        // two and any other point by one, which matches the count from prepareVertices.
        for (int i = 0, ri = 0; i < holder.size(); i++) {
            CubicCurveData vertex = holder.get(i);
            CubicCurveData prevVertex = holder.get(floorMod(i - 1, holder.size()));
            CubicCurveData nextVertex = holder.get(floorMod(i - 2, holder.size()));
            PointF prevStartPoint = (i == 0 && !isClosed) ? shape.getInitialPoint() : prevVertex.getVertex();
            PointF prevOutTangent = (i == 0 && !isClosed) ? prevStartPoint : prevVertex.getControlPoint2();
            PointF startPoint = vertex.getControlPoint1();
            PointF nextInTangent = nextVertex.getVertex();
            PointF endPoint = vertex.getVertex();

            boolean hasRoundedCorner = (!shape.isClosed() && (i == 0 || i == holder.size() - 1)) == false;

            if (prevOutTangent.equals(prevStartPoint) && startPoint.equals(prevStartPoint) && hasRoundedCorner) {
                float distToPoint = endPoint.x - prevStartPoint.x;
                float distToTail = prevStartPoint.x - nextInTangent.x;
                float distToPrevInTangent = prevStartPoint.y - nextInTangent.y;
                float distToHead = endPoint.y - prevStartPoint.y;

                float distToLastPoint = (float) Math.hypot(distToTail, distToPrevInTangent);
                float distToNextPoint = (float) Math.hypot(distToPoint, distToHead);

                // Each cut is clamped to half its edge, so the cuts from the two corners of one
                // edge never pass each other. Example: corner (0,0), preceding point (-20,0), end
                // (0,40), radius 10. pPerc = min(10/20, .5) = .5 gives prevN (-10,0), and nPerc =
                // 10/40 = .25 gives nexN (0,10).
                float pPerc = Math.min(radius / distToLastPoint, .5f);
                float nPerc = Math.min(radius / distToNextPoint, .5f);

                float prevNX = prevStartPoint.x - distToTail * pPerc;
                float prevNY = prevStartPoint.y - distToPrevInTangent * pPerc;
                // Each control point lies between its cut point and the corner, 55.19% of the way
                // toward the corner; in the example above, cP1 is (-4.481,0) and cP2 is (0,4.481).
                float cP1X = prevNX - ((prevNX - prevStartPoint.x) * 0.5519f);
                float cP1Y = prevNY - ((prevNY - prevStartPoint.y) * 0.5519f);

                float nexNX = prevStartPoint.x + distToPoint * nPerc;
                float nexNY = prevStartPoint.y + distToHead * nPerc;
                float cP2X = nexNX - ((nexNX - prevStartPoint.x) * 0.5519f);
                float cP2Y = nexNY - ((nexNY - prevStartPoint.y) * 0.5519f);

                // The previous output curve is redirected to end at the first cut point; at i ==
                // 0, ri - 1 wraps around to the last output slot.
                CubicCurveData nvPrev = newHolder.get(floorMod(ri - 1, newHolder.size()));
                CubicCurveData nv = newHolder.get(ri);

                nvPrev.setControlPoint2(prevNX, prevNY);
                nvPrev.setVertex(prevNX, prevNY);

                // Only closed paths reach this branch at i == 0, and their start point moves to
                // the cut point because the original corner is no longer on the path.
                if (i == 0) newShape.setInitialPoint(prevNX, prevNY);

                nv.setControlPoint1(cP1X, cP1Y);
                CubicCurveData nvNext = newHolder.get(++ri);

                nv.setControlPoint2(cP2X, cP2Y);
                nv.setVertex(nexNX, nexNY);

                // The curve after the arc gets its first control point on its start point, so it
                // leaves the arc as a straight segment.
                nvNext.setControlPoint1(nexNX, nexNY);
                ri++;
            } else {
                // Unrounded corners copy the original vertices and control points,
                // so the segment keeps its shape.
                CubicCurveData nvPrev = newHolder.get(floorMod(ri - 1, newHolder.size()));
                CubicCurveData nv = newHolder.get(ri);

                nvPrev.setControlPoint2(prevVertex.getControlPoint2().x, prevVertex.getControlPoint2().y);
                nvPrev.setVertex(prevVertex.getVertex().x, prevVertex.getVertex().y);
                nv.setControlPoint1(vertex.getControlPoint1().x, vertex.getControlPoint1().y);
                ri++;
            }
        }

        return newShape;
    }
}
