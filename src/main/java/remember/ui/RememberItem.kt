/*
 * Base list entry that carries its row type; the ItemType ordinals serve as the adapter's view
 * types.
 */
package remember.ui

open class RememberItem(val type: ItemType)  {
	enum class ItemType {
		Cosmetic,
		HighlightText,
		HighlightImage,
		Idea
	}
}
