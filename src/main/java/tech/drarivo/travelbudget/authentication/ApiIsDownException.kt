package tech.drarivo.travelbudget.authentication

/**
 * The sync API reported itself down, so signing in or up can't go on.
 */
class ApiIsDownException : RuntimeException("The sync API is down")
