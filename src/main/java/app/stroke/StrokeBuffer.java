/*
 * Holds a fixed-size float array of vertex data, plus scale factors and a write cursor that
 * subclasses advance. reset rewinds only the cursor and leaves the array contents and scales in
 * place.
 */
package app.stroke;

public abstract class StrokeBuffer<T>
{
    public final float[] vertices;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected int startIndex = 0;
    protected int endIndex = 0;
    protected int writeIndex = 0;

    public void reset()
    {
        writeIndex = 0;
    }

    public StrokeBuffer(int size)
    {
        vertices = new float[size];
    }

    public void setScale(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public int getCapacity()
    {
        return vertices.length;
    }
}
