package app.commands

import com.veldenex.activities.main.DeepLinkRouter
import com.veldenex.activities.main.MainActivity

/**
 * A command carried by a push message as its "type" and "data" extras. It resolves to the route
 * that MainActivity opens: "path" carries the route itself, the other types carry the id of the
 * book, user, vital or story to show.
 */
class RemoteCommand private constructor(private val type: String, private val data: String) {

    /**
     * Returns the route to open. No command here needs extra screens, so factories is left as it
     * is.
     */
    fun resolve(activity: MainActivity, factories: ArrayList<DeepLinkRouter.IntentFactory>): String {
        return when (type) {
            "vital" -> DeepLinkRouter.vitalPath(data)
            "user" -> DeepLinkRouter.userProfilePath(data)
            "book" -> DeepLinkRouter.bookProfilePath(data)
            "story" -> DeepLinkRouter.storyPath(data)
            else -> data
        }
    }

    companion object {
        private val TYPES = arrayOf("path", "vital", "user", "book", "story")

        /**
         * Returns null for a type that names no command.
         */
        @JvmStatic
        fun create(type: String, data: String): RemoteCommand? {
            return if (type in TYPES) RemoteCommand(type, data) else null
        }
    }
}
