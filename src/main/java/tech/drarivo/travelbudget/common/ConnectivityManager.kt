/*
 * Reports network connectivity in two ways: a one-off check through the system connectivity
 * service, and a stream of Boolean updates built from connectivity-change broadcasts through
 * RxBroadcastReceiver. Both use the application context injected at construction.
 */
package tech.drarivo.travelbudget.common

import android.content.Context
import android.content.IntentFilter
import android.net.NetworkInfo
import io.reactivex.Observable
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext
import timber.log.Timber

class ConnectivityManager
@Inject constructor(@ApplicationContext private val context: Context) {
  private val connectivityChangeIntentFilter =
      IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")

  fun isConnected(): Boolean {
    return try {
      val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as
          android.net.ConnectivityManager
      val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
      val isConnected: Boolean? = activeNetwork?.isConnected
      // A missing active network and a null isConnected both count as offline.
      isConnected ?: false
    } catch (ex: Exception) {
      // Any exception is logged and reported as not connected rather than thrown to the caller.
      Timber.e(ex, "CheckConnectivity Exception")
      false
    }
  }

  // Each read builds a new Observable that skips the initial sticky broadcast, so subscribers see
  // only later changes. An intent with no extras, or with no connected networkInfo, maps to false.
  val internetConnectionUpdates: Observable<Boolean>
    get() = RxBroadcastReceiver.create(context, connectivityChangeIntentFilter, true)
          .map { intent ->
            var connected = false
            val extras = intent.extras
            if (extras != null) {
              val networkInfo = extras["networkInfo"] as? NetworkInfo
              if (networkInfo?.isConnected == true) {
                connected = true
              }
            }
            connected
          }
}
