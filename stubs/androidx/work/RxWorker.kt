// Stand-in for androidx.work:work-rxjava2's RxWorker (not served here): a worker whose work is a
// Single; startWork subscribes on the worker's background executor and completes the future with
// its result or error, and a cancelled future disposes the subscription.
package androidx.work

import android.content.Context
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

abstract class RxWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {

    abstract fun createWork(): Single<Result>

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        val disposable = createWork()
            .subscribeOn(Schedulers.from(backgroundExecutor))
            .subscribe({ future.set(it) }, { future.setException(it) })
        future.addListener(Runnable { if (future.isCancelled) disposable.dispose() }, backgroundExecutor)
        return future
    }
}
