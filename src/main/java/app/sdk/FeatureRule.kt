/*
 * Keeps one process-wide set of feature rules parsed from a server JSON string; each rule is a
 * name, a list of event names and a version. updateRules empties the shared set and refills it
 * from the JSON. ruleSet and ruleNames hand out new HashSet copies, so callers cannot change the
 * shared set through them. Every read goes through the rules getter or the instance getters, which
 * return null while CrashShield.isShielded reports true and pass any thrown error to
 * CrashShield.shield.
 */
package app.sdk

import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONException
import org.json.JSONObject
import app.crash.CrashShield

class FeatureRule private constructor(
    private val ruleName: String,
    private val ruleEvents: List<String>,
    private val ruleVersion: String
) {

    companion object {

        /**
         * Iterators of a CopyOnWriteArraySet work on a snapshot, so ruleSet and ruleNames can
         * iterate while updateRules clears and refills the set on another thread.
         */
        private val allRules: MutableSet<FeatureRule> = CopyOnWriteArraySet()

        //-----------------------------------------
        //--   Public
        //-----------------------------------------
        val ruleSet: Set<FeatureRule>
            get() {
                val list: MutableSet<FeatureRule> = HashSet()
                list.addAll(rules!!)
                return list
            }

        val ruleNames: Set<String?>
            get() {
                val list: MutableSet<String?> = HashSet()
                for (rule in rules!!) {
                    // Names come from the name getter, so a shielded rule adds null to the result.
                    list.add(rule.name)
                }
                return list
            }

        fun updateRules(rulesFromServer: String) {
            try {
                // The set is cleared before parsing, so a string that is not valid JSON leaves no
                // rules at all, and new rules never merge with old ones.
                rules!!.clear()
                val rules = JSONObject(rulesFromServer)
                parseRules(rules)
            } catch (ex: JSONException) {
            }
        }

        // Each entry holds "k" (comma-separated events) and "v" (version).
        private fun parseRules(obj: JSONObject) {
            val it: Iterator<String> = obj.keys()
            while (it.hasNext()) {
                val action = it.next()
                // For example {"buy":{"k":"a,b","v":"2"}} becomes the rule buy with events [a, b]
                // and version "2". Non-object entries are skipped, and a missing "v" gives an
                // empty version.
                val rule = obj.optJSONObject(action) ?: continue
                val events = rule.optString("k")
                val version = rule.optString("v")
                if (events.isEmpty()) {
                    continue
                }
                // The events are split on the comma with no trimming, so "a, b" yields "a" and "
                // b".
                rules!!.add(FeatureRule(action, events.split(","), version))
            }
        }

        /**
         * Returns the live shared set, not a copy, so the callers that clear or add to it change
         * what every later reader sees.
         */
        private val rules: MutableSet<FeatureRule>?
            private get() {
                if (CrashShield.isShielded(FeatureRule::class.java)) return null
                try {
                    return allRules
                } catch (ex: Throwable) {
                    CrashShield.shield(ex, FeatureRule::class.java)
                }
                return null
            }
    }

    val events: List<String>?
        get() {
            if (CrashShield.isShielded(this)) return null
            try {
                // A new list is returned on each call, so callers cannot alter ruleEvents.
                return ArrayList(ruleEvents)
            } catch (ex: Throwable) {
                CrashShield.shield(ex, this)
            }
            return null
        }

    val name: String?
        get() {
            if (CrashShield.isShielded(this)) return null
            try {
                return ruleName
            } catch (ex: Throwable) {
                CrashShield.shield(ex, this)
            }
            return null
        }
    val version: String?
        get() {
            if (CrashShield.isShielded(this)) return null
            try {
                return ruleVersion
            } catch (ex: Throwable) {
                CrashShield.shield(ex, this)
            }
            return null
        }

}
