/*
 * One step of a chain: process receives the payload and must call callback.onComplete to let the
 * next step run.
 */
package app.pipeline;

public interface Interceptor {
  void process(Payload payload, Callback callback);
}
