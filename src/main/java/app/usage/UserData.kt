/*
 * Gson-mapped user counters: sessions and scans start at 0, and the private last active day starts
 * at now with one active day.
 */
package app.usage

import java.util.Date
import com.google.gson.annotations.SerializedName

class UserData {

    @SerializedName("sessions")
    var sessions: Int = 0

    @SerializedName("scans")
    var scans: Int = 0

    @SerializedName("lastActiveDay")
    private var lastActiveDay: Date = Date()

    @SerializedName("activeDaysCount")
    private var activeDaysCount: Int = 1
}
