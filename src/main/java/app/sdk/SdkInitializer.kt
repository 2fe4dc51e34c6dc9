/*
 * Fetches feature rules in the background and later decides, per activity, whether to show
 * DeviceUtils.helper. scheduleInit passes fetchRules to a0_2.t().execute. When o6.a_2.f.h returns
 * false for the context from a0_2.l(), fetchRules hands the string from appSettings.f() to
 * FeatureRule.updateRules and then sets rulesLoaded. checkActivity acts only after that. Each
 * method returns at once when a_2.d reports true and passes thrown errors to a_2.b.
 */
package app.sdk

import android.app.Activity
import o6.m0_2
import o6.w_2
import app.crash.a_2
import y5.a0_2

object SdkInitializer {

    private val TAG = SdkInitializer::class.java.canonicalName
    private var rulesLoaded = false

    //-----------------------------------------
    //--   Public
    //-----------------------------------------
    @JvmStatic
    fun scheduleInit() {
        if (a_2.d(SdkInitializer::class.java)) return
        try {
            try {
                a0_2.t().execute { fetchRules() }
            } catch (ex: Exception) {
                m0_2.d0(TAG, ex)
            }
        } catch (ex: Throwable) {
            a_2.b(ex, SdkInitializer::class.java)
        }
    }

    @JvmStatic
    fun checkActivity(activity: Activity) {
        if (a_2.d(SdkInitializer::class.java)) return
        try {
            try {
                // Both checks are needed because rulesLoaded only says that loading ran; the
                // parsed set may still be empty.
                if (rulesLoaded && !FeatureRule.ruleSet.isEmpty()) {
                    DeviceUtils.helper.show(activity)
                }
            } catch (ex: Exception) {
            }
        } catch (ex: Throwable) {
            a_2.b(ex, SdkInitializer::class.java)
        }
    }

    //-----------------------------------------
    //--   Private
    //-----------------------------------------
    private fun fetchRules() {
        if (a_2.d(SdkInitializer::class.java)) return
        try {
            val ctx = a0_2.l()
            if (!o6.a_2.f.h(ctx)) {
                loadRules()
                // This flag becomes true even when loadRules returned early with no settings or no
                // string, which is why checkActivity also tests ruleSet.
                rulesLoaded = true
            }
        } catch (ex: Throwable) {
            a_2.b(ex, SdkInitializer::class.java)
        }
    }

    private fun loadRules() {
        if (a_2.d(this)) return
        try {
            val appSettings = w_2.n(a0_2.m(), false) ?: return
            val rulesJson = appSettings.f() ?: return
            FeatureRule.updateRules(rulesJson)
        } catch (ex: Throwable) {
            a_2.b(ex, this)
        }
    }
}
