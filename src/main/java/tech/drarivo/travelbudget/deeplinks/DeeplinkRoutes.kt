/*
 * Works out whether an incoming link URI can be routed, normalizes it, and either dispatches it or
 * falls back to the main screen. Support is decided by a DeepLinkDelegate built on
 * AppDeepLinkModuleLoader, together with a first-path-segment blacklist. The WebAndAppLink
 * functions turn matched paths into TaskStackBuilders. Each one places MainActivity beneath its
 * target screen, so pressing back from the target returns to the main screen. The travel-spend
 * scheme is normalized by adding a fixed host, so its links can be routed.
 */
package tech.drarivo.travelbudget.deeplinks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.app.TaskStackBuilder

import tech.drarivo.travelbudget.common.deep_link.AppDeepLinkModuleLoader
import tech.drarivo.travelbudget.common.deep_link.DeepLinkDelegate
import tech.drarivo.travelbudget.coupon.CouponActivity
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity
import tech.drarivo.travelbudget.trips.TripsActivity

private val DEEP_LINK_BLACKLIST: List<String> = listOf()

/**
 * Matches only the first path segment, so a listed segment blocks every deeper path under it too.
 */
private fun Uri.isBlacklisted(): Boolean = DEEP_LINK_BLACKLIST.contains(this.pathSegments?.firstOrNull())

private fun removeTrailingSlashFromUri(uri: Uri) = Uri.parse(uri.toString().removeSuffix("/"))

/**
 * A null URI, or one with no path segments, is never treated as a ghost login.
 */
fun isGhostLoginDeepLink(uri: Uri?): Boolean = if (uri == null) false else uri.pathSegments.firstOrNull() == "ghost-login"

fun isUnsupportedDeepLink(uri: Uri?): Boolean = when {
    uri == null -> false
    // This scheme is reported as supported without asking the delegate. Its URIs are only reshaped
    // later, by addHostForTravelSpendScheme.
    uri.scheme == "travel-spend" -> false
    else -> {
        val deepLinkDelegate = DeepLinkDelegate(AppDeepLinkModuleLoader())
        // The trailing slash is stripped first, so "/upgrade/" and "/upgrade" give the same
        // answer.
        with(removeTrailingSlashFromUri(uri)) {
            !deepLinkDelegate.supportsUri(this.toString()) || isBlacklisted()
        }
    }
}

fun addHostForTravelSpendScheme(uri: Uri): Uri {
    return Uri.parse(uri.toString().replace("travel-spend://", "travel-spend://travel-spend.com/"))
}

/**
 * Rewrites the launching intent's data in place, then lets the delegate start the matching route.
 * If dispatch fails, it opens MainActivity instead. inNewTask chooses a start with no back stack.
 */
fun Activity.openDeepLinkOrMainActivity(inNewTask: Boolean) {
    val deepLinkDelegate = DeepLinkDelegate(AppDeepLinkModuleLoader())
    if (intent?.data != null) {
        intent.data = removeTrailingSlashFromUri(intent.data!!)
        intent.data = addHostForTravelSpendScheme(intent.data!!)
    }
    val deepLinkResult = deepLinkDelegate.dispatchFrom(this)
    if (!deepLinkResult.isSuccessful) {
        if (inNewTask) {
            MainActivity.startWithoutBackStack(this)
        } else {
            MainActivity.start(this)
        }
    }

    //Disable animation
    overridePendingTransition(0,0)
}

@WebAndAppLink("/upgrade")
fun subscribe(context: Context, parameters: Bundle?): TaskStackBuilder {
    // Only the presence of the key matters, and its value is ignored. A null bundle counts as no
    // offer.
    val hasOffer = parameters?.containsKey("offer") ?: false
    val nextIntent: Intent = PremiumSubscriptionsActivity.createIntent(context, hasOffer)
    return createMainActivityTaskStack(context).apply { addNextIntent(nextIntent) }
}

@WebAndAppLink("/invite")
fun invite(context: Context): TaskStackBuilder {
    val nextIntent: Intent = TripsActivity.createIntent(context)
    return createMainActivityTaskStack(context).apply { addNextIntent(nextIntent) }
}

@WebAndAppLink("/add-expense")
fun createTransaction(context: Context, parameters: Bundle?): TaskStackBuilder {
    val nextIntent: Intent = CreateTransactionActivity.createIntent(context).apply {
        parameters?.let {
            // Every link parameter is passed through unchanged as an extra of the target intent.
            this.putExtras(parameters)
        }
    }
    return createMainActivityTaskStack(context).apply { addNextIntent(nextIntent) }
}

@WebAndAppLink("/restore-purchase")
fun restorePurchase(context: Context, parameters: Bundle?): TaskStackBuilder {
    val nextIntent: Intent = RestorePurchaseActivity.createIntent(context).apply {
        parameters?.let {
            this.putExtras(parameters)
        }
    }
    return createMainActivityTaskStack(context).apply { addNextIntent(nextIntent) }
}

@WebAndAppLink("/coupon")
fun redeemCoupon(context: Context, parameters: Bundle?): TaskStackBuilder {
    // A missing bundle or a missing "id" passes null on to CouponActivity.
    val couponId = parameters?.getString("id")
    val nextIntent: Intent = CouponActivity.createIntent(context, couponId)
    return createMainActivityTaskStack(context).apply { addNextIntent(nextIntent) }
}

/**
 * Puts MainActivity first, so it sits at the bottom of every route's stack.
 */
private fun createMainActivityTaskStack(context: Context): TaskStackBuilder {
    return TaskStackBuilder.create(context).apply {
        addNextIntent(MainActivity.createIntent(context))
    }
}
