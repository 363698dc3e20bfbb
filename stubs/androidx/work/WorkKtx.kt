// Stand-in for androidx.work:work-runtime-ktx (not served here): the two helpers this app calls,
// workDataOf and OneTimeWorkRequestBuilder.
@file:JvmName("WorkKtx")

package androidx.work

/** Data holding each pair's value under its key. */
fun workDataOf(vararg pairs: Pair<String, Any?>): Data {
    val builder = Data.Builder()
    for ((key, value) in pairs) builder.put(key, value)
    return builder.build()
}

/** A one-time request builder for the worker class W. */
inline fun <reified W : ListenableWorker> OneTimeWorkRequestBuilder() = OneTimeWorkRequest.Builder(W::class.java)
