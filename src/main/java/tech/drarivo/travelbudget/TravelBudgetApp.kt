package tech.drarivo.travelbudget

import android.app.Application
import android.content.Context

import com.evernote.android.job.JobManager
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen

import io.realm.Realm

import io.smooch.core.Settings
import io.smooch.core.Smooch

import tech.drarivo.travelbudget.common.CrashlyticsTree
import tech.drarivo.travelbudget.common.injection.application.ApplicationComponent
import tech.drarivo.travelbudget.common.injection.application.ApplicationModule
import tech.drarivo.travelbudget.common.injection.application.DaggerApplicationComponent
import tech.drarivo.travelbudget.transaction_reminder.ReminderJob
import tech.drarivo.travelbudget.transaction_reminder.ReminderJobCreator

import timber.log.Timber

/**
 * Holds the one ApplicationComponent and sets up what the app needs before any screen starts:
 * the default Realm, dates, logging, the SDKs, the daily expense reminder and, for a signed-in
 * user, the sync and its integrity check. Callers read the component both as `component` and as
 * `getComponent()`, so both are declared.
 */
class TravelBudgetApp : Application() {

    @get:JvmName("component")
    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    fun getComponent(): ApplicationComponent = component

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        Realm.init(this)
        AndroidThreeTen.init(this)
        Timber.plant(CrashlyticsTree())
        component.userSession().setDefaultRealmConfig()
        component.databaseObserver().observeAll()
        if (component.userSession().isLoggedIn) {
            val userId = component.userSession().currentUserId
            component.syncService().startSync(userId)
            component.integrityCheckWorkerScheduler().schedule(userId)
        }
        Smooch.init(this, Settings(getString(R.string.smooch_integration_id)))
        component.purchasesHelper().configure()

        JobManager.create(this).addJobCreator(ReminderJobCreator(component.transactionRepository(),
            component.tripRepository(), component.preferences(), component.analytics()))
        ReminderJob.scheduleJob()
    }

    /** Called only where the process is emulated (the tests): stops the sync this app started. */
    override fun onTerminate() {
        component.syncService().stopSync()
        super.onTerminate()
    }

    companion object {
        @JvmStatic
        operator fun get(context: Context): TravelBudgetApp = context.applicationContext as TravelBudgetApp
    }
}
