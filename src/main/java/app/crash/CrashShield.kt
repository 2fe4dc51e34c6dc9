/*
 * Records objects whose code threw once shielding is enabled, in a weak set so entries go away
 * when the object is collected, and reports the throwable through Facebook SDK instrumentation
 * when auto-logged app events are on.
 */
package app.crash

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object CrashShield {

  private var enabled = false
  private val shieldedObjects =
      Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

  @JvmStatic
  fun isShielded(obj: Any) = shieldedObjects.contains(obj)

  @JvmStatic
  fun enable() {
    enabled = true
  }

  @JvmStatic
  fun shield(e: Throwable?, obj: Any) {
    // Before enable() is called, nothing is recorded or reported.
    if (!enabled) return
    shieldedObjects.add(obj)
    if (FacebookSdk.getAutoLogAppEventsEnabled()) {
      ExceptionAnalyzer.execute(e)
      InstrumentData.Builder.build(e, InstrumentData.Type.CrashShield).save()
    }
    // This step is gated by isEnabled(), not by enabled.
    rethrowOnMain(e)
  }

  @JvmStatic
  fun rethrowOnMain(e: Throwable?) {
    if (isEnabled()) {
      Handler(Looper.getMainLooper()).post { throw RuntimeException(e) }
    }
  }

  // Rethrowing on the main thread is switched off.
  @JvmStatic
  fun isEnabled() = false
}
