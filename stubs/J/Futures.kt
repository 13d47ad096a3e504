// Stand-in for an outside helper that the code knows only by this name; hands on to
// kotlinx-coroutines-guava.
package J

import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import b2.a_2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.guava.asListenableFuture

fun c(deferred: Deferred<GetTopicsResponse>) = a_2(deferred.asListenableFuture())
