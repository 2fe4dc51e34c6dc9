/*
 * Produces the same spans as StrokeRenderer from a polyline but stores each quad mirrored: addQuad
 * receives bottom, right, top, left instead of left, top, right, bottom, so the vertical and
 * horizontal values trade slots.
 */
package app.stroke;

import lines.Polyline;
import points.StrokePoint;

public class MirroredStrokeRenderer extends StrokeRenderer
{

    public MirroredStrokeRenderer(int size, int mode, boolean curved)
    {
        super(size, mode, curved);
    }

    @Override
    public void buildLineVertices(Polyline polyline)
    {
        float lineLengthF = ((float) polyline.getPointCount()) * scaleX;
        float halfWidth = width / 2.0f;

        for (int i = 0; i < lineLengthF; ++i)
        {
            StrokePoint point = polyline.getPoint(i);

            if (point != null)
            {
                float x = point.getX();
                float y = point.getY();
                float[] deltas = point.getDeltas();

                // This class lacks the base class's zero-delta case, so a zero delta takes the
                // positive branch, adding a zero-height span at lastMin and leaving the cursors
                // where they were.
                if (curved && (deltas != null))
                {
                    float lastMax = -point.getNegativeOffset();
                    float lastMin = 0.0f;

                    for (int j = 0; j < deltas.length; ++j)
                    {
                        float currMax;
                        float currMin;
                        float delta = deltas[j];

                        if (delta >= 0.0f)
                        {
                            currMax = lastMin;
                            currMin = delta + lastMin;
                            lastMin = currMin;
                        }
                        else
                        {
                            currMax = lastMax;
                            currMin = Math.abs(delta) + lastMax;
                            lastMax = currMin;
                        }

                        float left = x - halfWidth;
                        float right = x + halfWidth;

                        if (reversed)
                        {
                            // Reversed swaps which end of the span is passed first; here the
                            // larger end lands in the first slot.
                            float bottom = (currMax >= currMin) ? currMax : currMin;
                            float top = (currMax <= currMin) ? currMax : currMin;
                            this.addQuad(bottom * scaleY, right, top * scaleY, left);
                        }
                        else
                        {
                            float top = (currMax >= currMin) ? currMax : currMin;
                            float bottom = (currMax <= currMin) ? currMax : currMin;
                            // Worked example: x 5, width 1, span 0 to 2, scaleY 1, not reversed.
                            // The base class stores 4.5, 2, 5.5, 0; this call stores 0, 5.5, 2,
                            // 4.5.
                            this.addQuad(bottom * scaleY, right, top * scaleY, left);
                        }
                    }
                }
                else
                {
                    float left = x - halfWidth;
                    float right = x + halfWidth;
                    float bottom = 0.0f;
                    float top = 0.0f;

                    if (reversed)
                    {
                        bottom = (y >= 0.0f) ? y : 0.0f;
                        top = (y <= 0.0f) ? y : 0.0f;
                    }
                    else
                    {
                        top = (y >= 0.0f) ? y : 0.0f;
                        bottom = (y <= 0.0f) ? y : 0.0f;
                    }

                    if (top != 0.0f)
                    {
                        top *= scaleY;
                    }
                    else
                    {
                        bottom *= scaleY;
                    }

                    // The flat branch uses the same slot order as the curved one, storing bottom,
                    // right, top, left.
                    this.addQuad(bottom, right, top, left);
                }
            }
        }

        // The write cursor is rewound as in the base class, so the next build writes from index 0
        // again.
        this.reset();
    }
}
