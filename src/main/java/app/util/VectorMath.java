/*
 * Gives dot products, angles in degrees normalised to [0, 360) and axis scale factors.
 */
package app.util;

/**
 * Math helpers for 2D vectors and android.graphics.Matrix values stored as float arrays
 */
public class VectorMath {

    /**
     * Shared buffer that every angleBetween call overwrites.
     */
    static public float[] scratch = new float[2];

    static public float dot(float[] u, float[] v)
    {
        return u[0]*v[0] + u[1]*v[1];
    }

    static public float angleBetween(float[] u, float[] v)
    {
        float dotProduct = dot(u, v);
        scratch[0] = -u[1];
        scratch[1] = u[0];
        float normalDotProduct = dot(scratch, v);
        // Signed angle from u to v, taken with atan2 of the dot product with u's left normal:
        // u=(1,0), v=(0,1) gives 90, and the reverse gives -90+360=270.
        float degrees = (float) (Math.atan2(normalDotProduct, dotProduct) * 180.0 / Math.PI + 360.0) % 360f;
        return degrees;
    }

    static public float angle(float[] M) {

        float degrees = (float) (Math.atan2((double)M[3], (double)M[0]) * 180.0 / Math.PI + 360.0) % 360f;

        return degrees;
    }

    static public float getMaxScale(float[] M) {
        return Math.max(getScaleX(M), getScaleY(M));
    }

    static public float getScaleX(float[] M) {
        // Length of the matrix's first column, M[0] and M[3], which rotation does not change.
        return (float)Math.sqrt(M[0]*M[0] + M[3]*M[3]);
    }

    static public float getScaleY(float[] M) {
        return (float)Math.sqrt(M[1]*M[1] + M[4]*M[4]);
    }

    static public void copyScale(float[] src, float[] dst) {
        // Copies that same column, M[0] and M[3], into dst.
        dst[0] = src[0];
        dst[1] = src[3];
    }
}
