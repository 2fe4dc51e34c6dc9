package app.remember.action

/**
 * A section header: the text, and the space above it in dp.
 */
class CosmeticTextItem(val textRes: Int, val topMarginDp: Float) : Activity2(ActivityType.CosmeticText) {
    override fun copy(): CosmeticTextItem {
        return CosmeticTextItem(textRes, topMarginDp)
    }
}
