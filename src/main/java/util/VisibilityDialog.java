package util;

import android.content.Context;
import android.view.OrientationEventListener;

import com.veldenex.core.analytics.Analytics;

/**
 * Follows how the device is held, from the sensor, in quarter turns. The listener hears of each
 * change of quarter; getCurrentOrientation gives the last one read. Runs only between enable and
 * disable.
 */
public class VisibilityDialog extends OrientationEventListener {

    /**
     * degrees is how far the device is turned clockwise from upright. Unknown (lying flat, or
     * no reading yet) has no analytics type.
     */
    public enum Orientation {
        Unknown(0, null),
        Up(0, Analytics.OrientationType.portrait),
        Right(90, Analytics.OrientationType.landscape),
        Down(180, Analytics.OrientationType.portrait),
        Left(270, Analytics.OrientationType.landscape);

        private final int degrees;
        private final Analytics.OrientationType analyticsType;

        Orientation(int degrees, Analytics.OrientationType analyticsType) {
            this.degrees = degrees;
            this.analyticsType = analyticsType;
        }

        public int getDegrees() {
            return degrees;
        }

        public Analytics.OrientationType getAnalyticsType() {
            return analyticsType;
        }

        /**
         * Rounds a sensor reading to the nearest quarter turn: 44 is Up, 46 is Right.
         */
        static Orientation fromDegrees(int degrees) {
            if (degrees == ORIENTATION_UNKNOWN) {
                return Unknown;
            }
            switch (((degrees + 45) % 360) / 90) {
                case 1:
                    return Right;
                case 2:
                    return Down;
                case 3:
                    return Left;
                default:
                    return Up;
            }
        }
    }

    public interface OrientationListener {
        void onOrientationChanged(Orientation orientation);
    }

    private final OrientationListener listener;
    private Orientation currentOrientation = Orientation.Unknown;

    public VisibilityDialog(Context context, OrientationListener listener) {
        super(context);
        this.listener = listener;
    }

    public Orientation getCurrentOrientation() {
        return currentOrientation;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        Orientation orientation = Orientation.fromDegrees(degrees);
        if (orientation == currentOrientation) {
            return;
        }
        currentOrientation = orientation;
        listener.onOrientationChanged(orientation);
    }
}
