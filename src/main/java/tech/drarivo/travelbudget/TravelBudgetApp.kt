package tech.drarivo.travelbudget

import android.app.Application
import android.content.Context
import tech.drarivo.travelbudget.common.injection.application.ApplicationComponent
import tech.drarivo.travelbudget.common.injection.application.ApplicationModule
import tech.drarivo.travelbudget.common.injection.application.DaggerApplicationComponent

/**
 * Minimal application class: holds the one ApplicationComponent. Callers read it both as
 * `component` and as `getComponent()`, so both are declared.
 */
class TravelBudgetApp : Application() {

    @get:JvmName("component")
    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    fun getComponent(): ApplicationComponent = component

    companion object {
        @JvmStatic
        operator fun get(context: Context): TravelBudgetApp = context.applicationContext as TravelBudgetApp
    }
}
