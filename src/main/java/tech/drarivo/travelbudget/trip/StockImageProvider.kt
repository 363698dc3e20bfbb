/*
 * Builds a URL for a random country image from a fixed host, a fixed path and a country name plus
 * a .jpg extension.
 */
package tech.drarivo.travelbudget.trip

import kotlin.random.Random

val IMAGE_NAMES = listOf("thailand", "vietnam", "indonesia", "cambodia",
        "japan", "malaysia", "laos", "philippines", "myanmar", "singapore", "united_states",
        "australia", "argentina", "spain", "germany", "peru", "italy", "new_zealand",
        "india", "colombia", "chile", "france", "brazil", "united_kingdom", "mexico",
        "bolivia", "sri_lanka", "ecuador", "canada", "portugal", "nepal", "south_korea",
        "costa_rica", "guatemala", "greece", "china", "taiwan", "netherlands", "turkey", "hongkong")

fun getRandomStockImageUrl(): String {
    val prefix = "https://images.travel-app.example"
    val path = "country_images/mobile"
    // The upper bound of nextInt is exclusive, so the index runs from 0 to size minus 1; picking
    // nepal gives a path ending in country_images/mobile/nepal.jpg.
    val filename = IMAGE_NAMES[Random.nextInt(0, IMAGE_NAMES.size)]
    return "$prefix/$path/$filename.jpg"
}
