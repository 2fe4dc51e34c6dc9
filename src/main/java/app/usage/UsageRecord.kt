package app.usage

import java.util.Date
import qd.c_2

/**
 * A new record starts at a count of one, dated at the moment it is created.
 */
class UsageRecord {

    @c_2("isUsed")
    var used: Boolean = false

    @c_2("day")
    var day: Date = Date()

    @c_2("count")
    var count: Int = 1
}
