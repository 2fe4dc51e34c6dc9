/*
 * Gson-mapped usage entry: a used flag, a day defaulting to now, and a count starting at 1.
 */
package app.usage

import java.util.Date
import com.google.gson.annotations.SerializedName

class UsageRecord {

    @SerializedName("isUsed")
    var used: Boolean = false

    @SerializedName("day")
    var day: Date = Date()

    @SerializedName("count")
    var count: Int = 1
}
