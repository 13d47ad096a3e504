/*
 * Gives callers a future-based way to request ad topics: create returns a PlatformTopicsProvider
 * that wraps the platform TopicsManager, or null when none is available, and getTopics runs the
 * suspending request and exposes it as a Guava ListenableFuture.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

abstract class TopicsProvider {

  /**
   * Fetches the topics for the given request asynchronously.
   *
   * @param request The request to send to the topics manager.
   */
  abstract fun getTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

  private class PlatformTopicsProvider(
    private val topicsManager: TopicsManager
  ) : TopicsProvider() {

    override fun getTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
      // Each call creates its own scope on the Default dispatcher; async returns a Deferred that
      // asListenableFuture adapts, so a failed request surfaces through the returned future.
      val scope = CoroutineScope(Dispatchers.Default)
      return scope.async { topicsManager.getTopics(request) }.asListenableFuture()
    }
  }

  companion object {
    @JvmStatic
    fun create(context: Context): TopicsProvider? {
      val availableTopicManager = TopicsManager.obtain(context)
      if (availableTopicManager != null) {
        return PlatformTopicsProvider(availableTopicManager)
      }
      return null
    }
  }
}
