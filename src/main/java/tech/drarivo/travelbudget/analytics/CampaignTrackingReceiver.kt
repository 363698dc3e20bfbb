/*
 * Handles the install-referrer broadcast. It URL-decodes the referrer extra, splits it into
 * key/value pairs and reports them through Analytics.trackCampaign. Each broadcast first builds a
 * Dagger application component to inject analytics, then parses.
 */
package tech.drarivo.travelbudget.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.net.URLDecoder
import javax.inject.Inject
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.common.injection.application.ApplicationModule
import tech.drarivo.travelbudget.common.injection.application.DaggerApplicationComponent

/**
 *  Class to receive and track installation campaigns
 */
class CampaignTrackingReceiver : BroadcastReceiver() {

    companion object {
        const val CAMPAIGN_KEY = "referrer"
        const val INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER"
    }

    @Inject
    lateinit var analytics: Analytics

    override fun onReceive(context: Context, intent: Intent) {
        // This must run before analytics is read below, since reading the lateinit field
        // uninitialised throws.
        DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(TravelBudgetApp[context]))
            .build()
            .inject(this)

        val referrer = intent.getStringExtra(CAMPAIGN_KEY)
        // A broadcast with any other action, or with no referrer extra, is ignored.
        if (INSTALL_ACTION == intent.action && null != referrer) {
            //e.g utm_source=google&utm_medium=cpc&utm_term=example_keyword&utm_campaign=SpecialCampaign
            val decoded = URLDecoder.decode(referrer, "UTF-8")
            val pairs = decoded.split("&")
            if (pairs.isNotEmpty()) {
                // Example: "utm_source=google&bad&a=b=c" yields {utm_source=google}, since only
                // pieces that split into exactly two parts are kept. With a repeated key, toMap
                // keeps the last value.
                val map = pairs
                    .map { it.split("=") }
                    .filter { it.size == 2 }
                    .map { it[0] to it[1] }
                    .toMap()
                analytics.trackCampaign(map)
            }
        }
    }


}
