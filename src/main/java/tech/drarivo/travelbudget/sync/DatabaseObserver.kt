package tech.drarivo.travelbudget.sync

/**
 * Keeps entries whose uid appears nowhere in other, in original order; costs O(n·m).
 */
operator fun List<DatabaseObject>.minus(other: List<DatabaseObject>): List<DatabaseObject> {
  val result = mutableListOf<DatabaseObject>()
  for (x in this) {
    if (other.firstOrNull { it.uid == x.uid } == null) {
      result.add(x)
    }
  }
  return result
}

/**
 * Only the first entry in other with the same uid is passed to the predicate.
 */
fun List<DatabaseObject>.intersection(
  other: List<DatabaseObject>,
  predicate: (DatabaseObject, DatabaseObject) -> Boolean
): List<DatabaseObject> {
  val result = mutableListOf<DatabaseObject>()
  for (x in this) {
    // Keep entries whose counterpart with the same uid satisfies the predicate
    val match = other.firstOrNull { it.uid == x.uid }
    if (match != null && predicate(x, match)) {
      result.add(x)
    }
  }
  return result
}
