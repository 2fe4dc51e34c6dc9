/*
 * Turns a polyline into a flat float array of quads, four floats each. buildLineVertices walks the
 * points and emits one quad per point, or one per delta when curved and deltas exist. It writes
 * each quad through addQuad at the shared writeIndex and rewinds that cursor when done. Width,
 * reversed and the inherited scales are read during the walk, so set them first.
 */
package app.stroke;

import lines.Polyline;
import points.StrokePoint;

public class StrokeRenderer extends StrokeBuffer<Polyline>
{
    protected int mode;
    protected int segmentCount = 0;
    protected boolean reversed = false;
    protected boolean curved;
    protected float width = 1.0f;

    public StrokeRenderer(int size, int mode, boolean curved)
    {
        super(size);
        this.mode = mode;
        this.curved = curved;
    }

    /**
     * Writes left, top, right, bottom at writeIndex and advances it by 4. The caller must keep
     * writeIndex + 4 within the vertices length, or the write throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void addQuad(float left, float top, float right, float bottom)
    {
        float[] buffer = vertices;
        int index = writeIndex;

        buffer[index] = left;
        buffer[index + 1] = top;
        buffer[index + 2] = right;
        writeIndex = index + 4;
        buffer[index + 3] = bottom;
    }

    public void buildLineVertices(Polyline polyline)
    {
        float lineLengthF = ((float) polyline.getPointCount()) * scaleX;
        float halfWidth = width / 2.0f;

        // The loop bound is the point count times scaleX: with 10 points and scaleX 0.5 the bound
        // is 5.0, so only indices 0 to 4 are visited.
        for (int i = 0; i < lineLengthF; ++i)
        {
            StrokePoint point = polyline.getPoint(i);

            if (point != null)
            {
                float x = point.getX();
                float y = point.getY();
                float[] deltas = point.getDeltas();

                if (curved && (deltas != null))
                {
                    // Positive deltas stack upward from lastMin, starting at 0; negative deltas
                    // stack by their magnitude from lastMax, starting at minus the negative
                    // offset. For offset 3 and deltas 2 then -1, the spans are 0 to 2, then -3 to
                    // -2.
                    float lastMax = -point.getNegativeOffset();
                    float lastMin = 0.0f;

                    for (int j = 0; j < deltas.length; ++j)
                    {
                        float currMax;
                        float currMin;
                        float delta = deltas[j];

                        // A zero delta while either cursor is still 0 gives a zero-height quad at
                        // 0 without moving the cursors; other zero deltas reach the positive
                        // branch and give a zero-height quad at lastMin.
                        if (delta == 0.0f && ((lastMin == 0.0f) || (lastMax == 0.0f)))
                        {
                            currMax = delta;
                            currMin = delta;
                        }
                        else if (delta >= 0.0f)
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
                            float bottom = (currMax >= currMin) ? currMax : currMin;
                            float top = (currMax <= currMin) ? currMax : currMin;
                            this.addQuad(left, top * scaleY, right, bottom * scaleY);
                        }
                        else
                        {
                            float top = (currMax >= currMin) ? currMax : currMin;
                            float bottom = (currMax <= currMin) ? currMax : currMin;
                            this.addQuad(left, top * scaleY, right, bottom * scaleY);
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

                    // Only one of top and bottom can be non-zero, so scaling just that one equals
                    // scaling both. For y = -2 and scaleY 3, not reversed, bottom becomes -6 and
                    // top stays 0.
                    if (top != 0.0f)
                    {
                        top *= scaleY;
                    }
                    else
                    {
                        bottom *= scaleY;
                    }

                    this.addQuad(left, top, right, bottom);
                }
            }
        }

        // Rewinding here means every call fills vertices from index 0, and the next call
        // overwrites it.
        this.reset();
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public void setSegmentCount(int segmentCount)
    {
        this.segmentCount = segmentCount;
    }

    public void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }

}
