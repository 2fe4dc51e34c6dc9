/*
 * Receives the payload once an interceptor or a whole chain has finished.
 */
package app.pipeline;

public interface Callback {
  void onComplete(Payload payload);
}
