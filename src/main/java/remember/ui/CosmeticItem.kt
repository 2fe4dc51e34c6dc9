/*
 * Non-document list entry, such as a section header, that carries only its display text.
 */
package remember.ui

import remember.ui.RememberItem.ItemType

class CosmeticItem(val text: String) : RememberItem(ItemType.Cosmetic) {
}
