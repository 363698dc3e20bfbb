package tech.drarivo.travelbudget.sync

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * When the sync process is triggered, a [SyncIntegrityRequest] must be built which
 * checks the integrity of the data on the device.
 */
internal class IntegrityRequestMapper(internal val service: SyncService) : Function<Int, Single<SyncIntegrityRequest>> {

    /**
     * The Int is ignored; hashes are read anew on each subscription, on the io scheduler.
     */
    override fun apply(it: Int): Single<SyncIntegrityRequest> {
        return Single.fromCallable(IntegrityRequestCallable(this)).subscribeOn(service.ioScheduler)
    }
}
