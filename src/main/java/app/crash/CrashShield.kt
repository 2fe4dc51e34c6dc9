package app.crash

import android.os.Handler
import android.os.Looper
import q6.b_2
import q6.c_2
import y5.a0_2
import java.util.Collections
import java.util.WeakHashMap

object CrashShield {

  private var enabled = false
  /**
   * Weak keys let shielded objects still be garbage collected.
   */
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
    // Until enable() is called, nothing is recorded or reported.
    if (!enabled) return
    shieldedObjects.add(obj)
    if (a0_2.p()) {
      b_2.c(e)
      c_2.a_2.b(e, c_2.c_3.CrashShield).g()
    }
    rethrowOnMain(e)
  }

  @JvmStatic
  fun rethrowOnMain(e: Throwable?) {
    if (isEnabled()) {
      // Wrapping lets a null or checked throwable still be thrown on the main thread.
      Handler(Looper.getMainLooper()).post { throw RuntimeException(e) }
    }
  }

  // Rethrowing on the main thread is switched off.
  @JvmStatic
  fun isEnabled() = false
}
