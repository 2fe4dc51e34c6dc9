/*
 * Requests several runtime permissions at once through the Activity Result API. The launched
 * intent carries the permission names. getSynchronousResult first checks whether any request is
 * needed at all. Otherwise parseResult pairs the names coming back with their grant codes to form
 * a name-to-granted map.
 */
package app.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat

class MultiplePermissionsContract : ActivityResultContract<Array<out String>, Map<String, Boolean>>() {
    companion object {
        private const val ACTION_REQUEST_PERMISSIONS =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
        private const val EXTRA_PERMISSIONS =
            "androidx.activity.result.contract.extra.PERMISSIONS"
        private const val EXTRA_PERMISSION_GRANT_RESULTS =
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"

        fun createIntent(input: Array<out String>): Intent {
            return Intent(ACTION_REQUEST_PERMISSIONS)
                .putExtra(EXTRA_PERMISSIONS, input)
        }
    }

    override fun createIntent(context: Context, input: Array<out String>): Intent {
        return Companion.createIntent(input)
    }

    override fun getSynchronousResult(context: Context, input: Array<out String>):
            SynchronousResult<Map<String, Boolean>>? {
        // An empty request is answered at once with an empty map, so no intent is launched.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        val allGranted = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        // Only when every requested permission is already held is the result delivered without
        // launching; a single missing one returns null, and the launcher then sends the request
        // intent.
        if (allGranted) {
            return SynchronousResult(input.associateWith { true })
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled or failed result gives an empty map rather than marking each permission as
        // denied.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        val grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)
        if (grantResults == null || permissions == null) return emptyMap()
        val grantState = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
        // zip stops at the shorter array, so names without a matching grant code are dropped; for
        // example [CAMERA, RECORD_AUDIO] with codes [0, -1] yields CAMERA=true,
        // RECORD_AUDIO=false.
        return permissions.zip(grantState).toMap()
    }
}
