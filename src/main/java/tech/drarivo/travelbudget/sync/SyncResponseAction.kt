package tech.drarivo.travelbudget.sync

import io.reactivex.functions.Action

/**
 * Applies a sync response received from the API to the Realm database.
 */
internal class SyncResponseAction(private val mapper: SyncResponseMapper,
                                  private val response: SyncResponse) : Action {

    override fun run() {
        mapper.service.syncAllWithDb(response)
    }
}
