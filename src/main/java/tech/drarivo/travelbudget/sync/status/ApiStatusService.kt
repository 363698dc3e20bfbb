/*
 * Turns the sync API status call into UP or DOWN. A result with no value, or whose isApiUp() isn't
 * true, yields DOWN.
 */
package tech.drarivo.travelbudget.sync.status

import io.reactivex.Single
import javax.inject.Inject
import tech.drarivo.travelbudget.common.result.toResult
import tech.drarivo.travelbudget.sync.SyncApiService

class ApiStatusService @Inject constructor(
    private val syncApiService: SyncApiService
) {
    /**
     * Because this is a getter, each read builds a fresh Single.
     */
    val apiStatus: Single<SyncApiStatus> get() {
        return syncApiService.getApiStatus()
            .toResult { }
            .map { apiStatusOrError ->
                if (apiStatusOrError.valueOrNull?.isApiUp() == true) SyncApiStatus.UP else SyncApiStatus.DOWN
            }
    }
}
