/*
 * Models one browsed place with a required "<br/>"-separated address and a list of category
 * objects. getAddressLine joins the address lines with commas, and getHereCategory types only the
 * first category. equals and hashCode compare the position array by content and ignore categories.
 */
package tech.drarivo.travelbudget.places

data class HereBrowsePlace(
    val position: Array<Double>,

    val distance: Int,

    val title: String,

    // address line
    val vicinity: String,

    val categories: List<HereBrowseCategory>
) {

    fun getAddressLine(): String =
        vicinity.replace("<br/>", ", ")
    
    /**
     * An empty list falls back to "0", which matches no prefix, so the result is UNKNOWN.
     */
    fun getHereCategory(): HereCategory {
        val category = categories.firstOrNull()?.id ?: HereCategory.UNKNOWN.id
        return HereCategory.fromString(category)
    }

    // Compares the array by content; categories are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HereBrowsePlace

        if (!position.contentEquals(other.position)) return false
        if (distance != other.distance) return false
        if (title != other.title) return false
        if (vicinity != other.vicinity) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position.contentHashCode()
        result = 31 * result + distance
        result = 31 * result + title.hashCode()
        result = 31 * result + vicinity.hashCode()
        return result
    }

}
