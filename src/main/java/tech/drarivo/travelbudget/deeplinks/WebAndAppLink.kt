/*
 * Marks route functions with the link paths they handle.
 */
package tech.drarivo.travelbudget.deeplinks

annotation class WebAndAppLink(vararg val value: String)
