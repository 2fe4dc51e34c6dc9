package app.usage

import java.util.Date
import qd.c_2

class UserData {

    @c_2("sessions")
    var sessions: Int = 0

    @c_2("scans")
    var scans: Int = 0

    @c_2("lastActiveDay")
    private var lastActiveDay: Date = Date()

    /**
     * Starts at one, so the creation day counts as the first active day.
     */
    @c_2("activeDaysCount")
    private var activeDaysCount: Int = 1
}
