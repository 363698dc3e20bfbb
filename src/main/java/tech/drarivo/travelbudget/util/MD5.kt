/*
 * Lowercase hex MD5 of the string's UTF-8 bytes, two digits per byte.
 */
package tech.drarivo.travelbudget.util

import java.security.MessageDigest

fun String.md5(): String = MessageDigest
        .getInstance("MD5").digest(this.toByteArray())
        .joinToString("") { "%02x".format(it) }
