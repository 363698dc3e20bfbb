package tech.drarivo.travelbudget.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposables
import java.lang.ref.WeakReference

/**
 * A simple RxJava2 Observable that listens on broadcasts
 */
class RxBroadcastReceiver private constructor(context: Context,
                                              private val intentFilter: IntentFilter,
                                              private val omitFirstSticky: Boolean) : ObservableOnSubscribe<Intent> {

  /**
   * Holds the application context weakly. If it has been collected, register and unregister are
   * silently skipped.
   */
  private var contextWeakReference: WeakReference<Context> = WeakReference(context.applicationContext)


  override fun subscribe(emitter: ObservableEmitter<Intent>) {
    // A new receiver is created per subscription, so every subscriber has its own registration.
    val broadcastReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        // Emits every broadcast unless omission was requested and this is the sticky intent
        // replayed on registration.
        if (!omitFirstSticky || !isInitialStickyBroadcast) {
          emitter.onNext(intent)
        }
      }
    }

    // Disposing the subscription unregisters this subscription's receiver.
    emitter.setDisposable(Disposables.fromRunnable {
      contextWeakReference.get()?.unregisterReceiver(broadcastReceiver)
    })

    contextWeakReference.get()?.registerReceiver(broadcastReceiver, intentFilter)
  }

  companion object {
    /**
     * Create a simple rx java 2 observable to listen on broadcasts
     *
     * @param context         any context
     * @param intentFilter    the intentFilter to listen to
     * @param omitInitialSticky if the returned intent is a initial sticky broadcast, it will be omitted
     * @return                an observable that forwards the broadcasts as rxjava events
     */
    fun create(context: Context, intentFilter: IntentFilter, omitInitialSticky: Boolean): Observable<Intent> {
      // defer builds a fresh RxBroadcastReceiver for each subscriber rather than sharing one
      // instance.
      return Observable.defer<Intent> {
        Observable.create(RxBroadcastReceiver(context, intentFilter, omitInitialSticky))
      }
    }
  }
}
