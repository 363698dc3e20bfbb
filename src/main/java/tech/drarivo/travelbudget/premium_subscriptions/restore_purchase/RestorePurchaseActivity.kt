/*
 * Restores earlier purchases when the screen opens. PurchasesHelper runs the restore on the IO
 * scheduler, and the result is observed on the UI scheduler. On success the main screen opens
 * without a back stack; on failure the screen shows an error code and a help button that opens a
 * conversation. The subscription is kept in a field and disposed in onDestroy so a late result is
 * not delivered to a destroyed activity.
 */
package tech.drarivo.travelbudget.premium_subscriptions.restore_purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.smooch.ui.ConversationActivity

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.main.MainActivity
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.premium.PurchasesResult

class RestorePurchaseActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RestorePurchaseActivity::class.java)
        }
    }

    @Inject
    lateinit var purchasesHelper: PurchasesHelper

    @Inject
    @field:IoScheduler
    lateinit var ioScheduler: Scheduler

    @Inject
    @field:UiScheduler
    lateinit var uiScheduler: Scheduler

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_purchase)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Injection must come before the next lines, which read the lateinit purchasesHelper and
        // scheduler fields; reading them earlier throws UninitializedPropertyAccessException.
        component.inject(this)
        val purchasesResultSingle = purchasesHelper.restorePurchases(ioScheduler)
        disposable = purchasesResultSingle.observeOn(uiScheduler)
                .subscribe(Consumer {
                    // The spinner is hidden for every result, so a result that is neither Success
                    // nor Failure only hides it.
                    findViewById<View>(R.id.loading).visibility = View.GONE
                    if (it is PurchasesResult.Success<*>) {
                        MainActivity.startWithoutBackStack(this)
                    } else if (it is PurchasesResult.Failure) {
                        findViewById<View>(R.id.button_help).visibility = View.VISIBLE
                        // The failure's error code fills the restore_purchase_error format string.
                        findViewById<TextView>(R.id.description).text = getString(R.string.restore_purchase_error, it.error.code)
                    }
                })

        findViewById<View>(R.id.button_help).setOnClickListener { ConversationActivity.show(this) }
    }

    override fun onDestroy() {
        // disposable is still null if onCreate never reached subscribe, hence the null-safe call.
        disposable?.dispose()
        super.onDestroy()
    }
}
