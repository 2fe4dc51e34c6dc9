/*
 * Runs interceptors in order, each handing its payload, possibly a new one, to the next through a
 * callback and finally to the caller's callback. Each run copies the queue first, so interceptors
 * added during a run do not change it.
 */
package app.pipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterceptorChain {

  private final ConcurrentLinkedQueue<Interceptor> interceptors =
      new ConcurrentLinkedQueue<>();


  private void runFrom(
      final List<Interceptor> remaining,
      final Payload payload,
      final Callback callback) {
    // An empty list, including a chain with no interceptors, completes at once with the payload as
    // given.
    if (remaining.size() == 0) {
      callback.onComplete(payload);
      return;
    }

    Interceptor next = remaining.get(0);
    next.process(payload, new Callback() {
      @Override
      public void onComplete(Payload payload) {
        runFrom(
            remaining.subList(1, remaining.size()),
            payload,
            callback);
      }
    });
  }

  public void run(Payload payload, Callback callback) {
    runFrom(new ArrayList<>(this.interceptors), payload, callback);
  }

  /**
   * The chain really runs here. The result is true only if every interceptor calls back before run
   * returns, so one that completes later or never gives false.
   */
  public boolean isCompleted(Payload payload) {
    final AtomicBoolean completed = new AtomicBoolean(false);
    this.run(payload, new Callback() {
      @Override
      public void onComplete(Payload payload) {
        completed.set(true);
      }
    });
    return completed.get();
  }
}
