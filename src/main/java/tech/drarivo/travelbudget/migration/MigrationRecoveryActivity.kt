/*
 * Shows the recovery screen for a data migration and lets the presenter drive it through the View
 * callbacks: a progress state, an offline error or a failed-migration error each with a retry
 * button, a support conversation, and a hand-off to the main screen. The presenter is bound after
 * injection in onCreate and unbound in onDestroy, so its callbacks reach the activity only while
 * it is alive. Each error state hides the explanation and progress views, shows the matching error
 * text and wires the retry button to whatever retry lambda the presenter passes.
 */
package tech.drarivo.travelbudget.migration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import io.smooch.ui.ConversationActivity

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.main.MainActivity

class MigrationRecoveryActivity : BaseActivity(), MigrationRecoveryPresenter.View {

    companion object {
        fun createIntent(context: Context) = Intent(context, MigrationRecoveryActivity::class.java)

        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }

    @Inject
    lateinit var presenter: MigrationRecoveryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_migration_recovery)
        // Injection must run before bindView because presenter is lateinit; reading it earlier
        // throws UninitializedPropertyAccessException.
        component.inject(this)
        presenter.bindView(this)

        findViewById<Button>(R.id.button_contact).setOnClickListener { presenter.onContactClicked() }
    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy stops the presenter from calling view methods on an
        // activity that is being torn down.
        presenter.unbindView()
        super.onDestroy()
    }

    override fun showProgress() {
        findViewById<TextView>(R.id.explanation).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error).visibility = View.GONE
        findViewById<Button>(R.id.button_retry).visibility = View.GONE
    }

    override fun showWaitingForNetwork(retryMigration: () -> Unit) {
        findViewById<TextView>(R.id.explanation).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<TextView>(R.id.error).let {
            it.text = getString(R.string.migration_recovery_error_offline)
            it.visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.button_retry).let {
                it.visibility = View.VISIBLE
                // setOnClickListener replaces any earlier listener, so the retry button runs the
                // lambda from the most recent error callback.
                it.setOnClickListener { retryMigration() }

        }
    }

    override fun showMigrationFailed(retryMigration: () -> Unit) {
        findViewById<TextView>(R.id.explanation).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<TextView>(R.id.error).let {
            it.text = getString(R.string.migration_recovery_error_migration_failed)
            it.visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.button_retry).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener { retryMigration() }
        }
    }

    override fun openSmoochConversation(errorLog: String?) {
        // With a log, it is formatted into a string resource and sent as the pre-filled opening
        // message; without one the conversation opens with no text.
        if (errorLog != null) {
            // Send a pre-filled message containing the error log
            ConversationActivity.show(this, getString(R.string.migration_recovery_developer_message, errorLog))
        } else {
            ConversationActivity.show(this)
        }

    }

    override fun startMainActivity() {
        MainActivity.start(this)
        // finish removes this screen from the back stack, so pressing back in MainActivity does
        // not return to recovery.
        finish()
    }
}
