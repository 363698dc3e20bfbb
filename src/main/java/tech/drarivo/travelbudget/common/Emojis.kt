/*
 * Groups emoji string constants in a companion object so callers use them without an instance.
 */
package tech.drarivo.travelbudget.common

@Suppress("EmojiVisibility")
class Emojis {
  companion object {
    const val WINK = "\uD83D\uDE09"
    const val COFFEE = "\u2615\uFE0F"
    const val SIMPLE_SMILE = "\uD83D\uDE42"
    const val THUMBS_UP = "\uD83D\uDC4D"
    const val FLYING_MONEY = "\uD83D\uDCB8"
  }
}
