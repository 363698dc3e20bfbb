/*
 * Models one autosuggest place whose address uses "<br/>" breaks and whose category is a raw
 * string. getAddressLine turns the breaks into commas, and getHereCategory maps the string through
 * HereCategory.fromString. equals and hashCode compare the position array by content.
 */
package tech.drarivo.travelbudget.places

data class HereAutosuggestPlace(
    val position: Array<Double>,
    val distance: Int,
    val title: String,
    // address line
    val vicinity: String?,
    val category: String
) {

    /**
     * A null vicinity stays null, and "A<br/>B" becomes "A, B".
     */
    fun getAddressLine(): String? =
        vicinity?.replace("<br/>", ", ")
    
    fun getHereCategory(): HereCategory {
        return HereCategory.fromString(category)
    }

    // Compares the array by content; category is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HereAutosuggestPlace

        if (!position.contentEquals(other.position)) return false
        if (distance != other.distance) return false
        if (title != other.title) return false
        if (vicinity != other.vicinity) return false

        return true
    }

    /**
     * Hashes the same four fields that equals checks, so equal places get equal hashes.
     */
    override fun hashCode(): Int {
        var result = position.contentHashCode()
        result = 31 * result + distance
        result = 31 * result + title.hashCode()
        result = 31 * result + (vicinity?.hashCode() ?: 0)
        return result
    }

}
