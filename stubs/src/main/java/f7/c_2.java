// Stand-in for MPAndroidChart (not served by any registry here), under the name its callers write:
// one bar, its x position and its height.
package f7;

public class c_2 {
    private final float x;
    private final float y;

    public c_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
