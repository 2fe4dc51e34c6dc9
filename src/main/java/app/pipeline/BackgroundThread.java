/*
 * Runs posted work on a named, background-priority thread through a Handler bound to that thread's
 * looper.
 */
package app.pipeline;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * A background-priority HandlerThread whose Handler is created on first use.
 */
public class BackgroundThread extends HandlerThread {

  public BackgroundThread(String name) {
    super(name, Process.THREAD_PRIORITY_BACKGROUND);
  }

  private Handler handler;

  /**
   * This method is synchronized so concurrent first posts create only one Handler; start() must be
   * called before any post, since the Handler needs the thread's looper.
   */
  synchronized private void ensureHandler() {
    if (this.handler == null) {
      this.handler = new Handler(this.getLooper());
    }
  }

  void post(Runnable runnable) {
    ensureHandler();
    this.handler.post(runnable);
  }

  void postDelayed(Runnable runnable, long delay) {
    ensureHandler();
    this.handler.postDelayed(runnable, delay);
  }

}
