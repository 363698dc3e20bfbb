/*
 * Routes an incoming link to another screen and finishes without showing anything itself. A link
 * accepted by isGhostLoginDeepLink opens login with its userId query value. Other links, possibly
 * replaced by a "deeplink" extra, go to a browser, to openDeepLinkOrMainActivity or to onboarding,
 * depending on the session.
 */
package tech.drarivo.travelbudget.common.deep_link

import android.net.Uri
import android.os.Bundle

import javax.inject.Inject

import tech.drarivo.travelbudget.authentication.LoginActivity
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.deeplinks.isGhostLoginDeepLink
import tech.drarivo.travelbudget.deeplinks.isUnsupportedDeepLink
import tech.drarivo.travelbudget.deeplinks.openDeepLinkOrMainActivity
import tech.drarivo.travelbudget.onboarding.OnboardingActivity

class DeepLinkActivity : BaseActivity() {

    @Inject
    lateinit var userSession: UserSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before userSession is read below, since reading a lateinit property
        // earlier throws.
        getComponent().inject(this)

        if (isGhostLoginDeepLink(intent?.data)) {
            LoginActivity.start(this, intent!!.data!!.getQueryParameter("userId"))
            finish()
            return
        }

        // A "deeplink" extra, when present, replaces the intent data
        intent.extras?.let {
            // This runs before the unsupported check, so the checks below see the replaced URI.
            if (it.containsKey("deeplink")) {
                intent.data = Uri.parse(it.getString("deeplink"))
            }
        }

        if (isUnsupportedDeepLink(intent?.data)) {
            openInWebBrowser(intent.data!!)
        } else if (userSession.isLoggedIn) {
            if (userSession.doesUserExistInDatabase) {
                openDeepLinkOrMainActivity(false)
            } else {
                // A session whose user is missing from the database is cleared before onboarding
                // restarts from the first page.
                userSession.logout()
                OnboardingActivity.startOnFirstPage(this)
            }
        } else {
            OnboardingActivity.startOnFirstPage(this)
        }
        finish()
    }

}
