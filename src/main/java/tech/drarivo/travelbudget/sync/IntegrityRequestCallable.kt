/*
 * Builds an integrity request from the MD5 hashes of users, trips and transactions, read through
 * the mapper's service.
 */
package tech.drarivo.travelbudget.sync

import java.util.concurrent.Callable

internal class IntegrityRequestCallable(private val mapper: IntegrityRequestMapper) : Callable<SyncIntegrityRequest> {

    override fun call(): SyncIntegrityRequest {
        val userHash = mapper.service.userRepository.getMD5()
        val tripHash = mapper.service.tripRepository.MD5
        val transactionHash = mapper.service.transactionRepository.getMD5()
        // SyncHashes receives them in the order transaction, trip, user.
        return SyncIntegrityRequest(SyncHashes(transactionHash, tripHash, userHash))
    }
}
