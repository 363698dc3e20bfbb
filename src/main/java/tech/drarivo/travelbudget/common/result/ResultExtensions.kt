/*
 * Result helpers for RxJava streams; the JvmName exposes them to Java through a ResultKt class.
 */
@file:JvmName("ResultKt")

package tech.drarivo.travelbudget.common.result

import io.reactivex.Flowable
import io.reactivex.Single

val PlainSuccess: Result<Any, Any> = Success(Unit)

val PlainFailure: Result<Any, Any> = Failure(Unit)

fun <E, T, V> Single<Result<E, T>>.mapResult(mapper: (value: T) -> V): Single<Result<E, V>> {
    return map { result -> result.map(mapper) }
}

fun Flowable<out Result<*, *>>.allSuccessful(): Single<Result<Any, Any>> {
    // all emits true for an empty Flowable, so zero results give PlainSuccess, and source errors
    // pass through.
    return all { it is Success }.map { if (it) PlainSuccess else PlainFailure }
}
