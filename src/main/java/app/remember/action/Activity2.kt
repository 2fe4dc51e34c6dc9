package app.remember.action

/**
 * One row of the remember plan screen: a header, a step the reader can add to the plan, or the
 * row that turns the plan off. position is the row's index in the list last shown.
 */
abstract class Activity2(val activityType: ActivityType) {
    enum class ActivityType {
        CosmeticText,
        Remember,
        DisableRemember
    }

    var position: Int = -1

    /**
     * Only steps can be added to the plan.
     */
    open val isRememberable: Boolean
        get() = false

    open val isCompleted: Boolean
        get() = false

    abstract fun copy(): Activity2
}
