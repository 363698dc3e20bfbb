package tech.drarivo.travelbudget.sync

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Maps a sync response received from the API to a [Completable] which
 * runs a [SyncResponseAction] for it.
 */
internal class SyncResponseMapper(internal val service: SyncService) : Function<SyncResponse, CompletableSource> {
    /**
     * Nothing runs until subscribed; each subscription runs the action again with the same
     * response.
     */
    override fun apply(it: SyncResponse): Completable {
        return Completable.fromAction(SyncResponseAction(this, it))
    }
}
