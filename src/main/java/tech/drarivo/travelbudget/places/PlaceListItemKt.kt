/*
 * Both extension functions map a search response item to a PlaceListItem the same way, reading
 * position[0] as latitude and position[1] as longitude.
 */
@file:JvmName("PlaceListItemKt")

package tech.drarivo.travelbudget.places

fun HereBrowsePlace.toPlaceListItem(): PlaceListItem {
    return PlaceListItem(title, getAddressLine(), distance, position[0], position[1], getHereCategory().getIcon(), getHereCategory().getColor())
}

fun HereAutosuggestPlace.toPlaceListItem(): PlaceListItem {
    return PlaceListItem(title, getAddressLine(), distance, position[0], position[1], getHereCategory().getIcon(), getHereCategory().getColor())
}
