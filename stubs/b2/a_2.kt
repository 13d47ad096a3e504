// Stand-in for an outside future type that the code knows only by this name.
package b2

import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import com.google.common.util.concurrent.ListenableFuture

class a_2(future: ListenableFuture<GetTopicsResponse>) : ListenableFuture<GetTopicsResponse> by future
