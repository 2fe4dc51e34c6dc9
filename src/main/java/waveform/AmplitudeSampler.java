/*
 * Background thread that, on roughly a 30 ms cycle, posts the latest amplitude to a WaveformView
 * on the UI thread and then decays the stored value, so the displayed peak falls off until
 * setAmplitude supplies a new reading. Callers and the sampling thread share the amplitude under
 * amplitudeLock. stopSampling sets a volatile flag that ends the loop after its current pass.
 */
package waveform;

import android.app.Activity;

public class AmplitudeSampler extends Thread {
    private final Object amplitudeLock = new Object();
    private float amplitude = 0.0f;
    private volatile boolean stopped;

    private int intervalMs;
    private WaveformView waveformView;
    private Activity activity;

    public AmplitudeSampler(WaveformView waveform, Activity activity) {
        this.waveformView = waveform;
        this.activity = activity;
        intervalMs = 30;
    }

    private void updateAmplitude() {
        final float current;
        synchronized (amplitudeLock) {
            current = amplitude;
            // For example, 1.0 decays to 0.9, then 0.81. The posted runnable uses the value
            // read before the decay.
            amplitude *= 0.9f;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waveformView.setMaxAmplitude(current);
            }
        });
    }

    private long timedSample() {
        final long before = System.currentTimeMillis();

        updateAmplitude();

        final long after = System.currentTimeMillis();
        final long time = after - before;

        return time;
    }

    public void setAmplitude(final float amplitude) {
        synchronized (amplitudeLock) {
            this.amplitude = amplitude;
        }
    }

    public void stopSampling() {
        this.stopped = true;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                final long time = timedSample();

                // Subtracts the time spent sampling to hold the cycle near 30 ms. For example, a 5
                // ms sample sleeps 25 ms, and a sample taking over 30 ms does not sleep at all.
                Thread.sleep(Math.max(0, intervalMs - time));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void start() {
        stopped = false;

        super.start();
    }

}
