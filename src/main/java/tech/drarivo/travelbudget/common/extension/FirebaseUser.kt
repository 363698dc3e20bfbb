/*
 * Checks whether a FirebaseUser has a Google or an email/password sign-in provider linked in
 * providerData.
 */
package tech.drarivo.travelbudget.common.extension

import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

val FirebaseUser.signedUpWithGoogle: Boolean get() = providerData.any { it.providerId == GoogleAuthProvider.PROVIDER_ID }
val FirebaseUser.signedUpWithEmail: Boolean get() = providerData.any { it.providerId == EmailAuthProvider.PROVIDER_ID }
val FirebaseUser.signedUpWithGoogleOrEmail: Boolean get() = signedUpWithGoogle or signedUpWithEmail
