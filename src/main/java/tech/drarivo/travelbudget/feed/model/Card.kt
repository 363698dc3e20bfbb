package tech.drarivo.travelbudget.feed.model

/**
 * Defines what the next message card should look like.
 */
data class Card(
    val title: String,
    val type: Card.Type,
    val description: String,

    val firstButtonCaption: String,
    val firstButtonColor: Int,
    val firstButtonClickListener: ButtonClickListener,

    // null when the card has no second button
    val secondButtonCaption: String? = null,
    val secondButtonColor: Int? = null,
    val secondButtonClickListener: ButtonClickListener? = null,

    val imageResource: Int?,

    val backgroundColor: Int,
    val titleColor: Int,
    val descriptionColor: Int
) {
    /**
     * Decided by the caption alone. A card with a second color or listener but no caption still
     * counts as having no second button.
     */
    val isNoSecondButton get() = secondButtonCaption == null

    // Listeners, the second button and the image are left out of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so null or an object of any other type is never equal.
        if (javaClass != other?.javaClass) return false

        other as Card

        if (title != other.title) return false
        if (type != other.type) return false
        if (description != other.description) return false
        if (firstButtonCaption != other.firstButtonCaption) return false
        if (firstButtonColor != other.firstButtonColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (titleColor != other.titleColor) return false
        return descriptionColor == other.descriptionColor
    }

    /**
     * Combines exactly the fields equals compares, so equal cards hash alike. A field added to one
     * must be added to the other.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + firstButtonCaption.hashCode()
        // Int fields serve as their own hash code.
        result = 31 * result + firstButtonColor
        result = 31 * result + backgroundColor
        result = 31 * result + titleColor
        result = 31 * result + descriptionColor
        return result
    }

    enum class Type {
        TITLE_ON_IMAGE,
        TITLE_BELOW_IMAGE,
        SMALL_IMAGE
    }
    /**
     * Defines what happens when the user clicks on the message card button.
     */
    interface ButtonClickListener {
        /**
         * Inform the interested parties that a button on this card has been pushed.
         * @param cardController An object that can be used to control the status of this card.
         */
        fun onButtonClick(cardController: CardController)
    }

    /**
     * Defines what the next message cards should do, commands that must be implemented by the client.
     */
    interface CardController {
        /**
         * Dismiss the card.
         */
        fun dismiss()
    }
}
