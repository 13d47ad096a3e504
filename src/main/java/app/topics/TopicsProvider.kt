package app.topics

import D2.N_2
import D2.a
import D2.b
import J.c
import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import b2.a_2

abstract class TopicsProvider {

  /**
   * Fetches the topics for the given request asynchronously.
   *
   * @param request The request to send to the topics manager.
   */
  abstract fun getTopics(request: GetTopicsRequest): a_2

  private class PlatformTopicsProvider(
    private val topicsManager: TopicsManager
  ) : TopicsProvider() {

    override fun getTopics(request: GetTopicsRequest): a_2 {
      val scope = a(N_2.c())
      return c(scope.b { topicsManager.getTopics(request) })
    }
  }

  companion object {
    @JvmStatic
    fun create(context: Context): TopicsProvider? {
      // obtain returns null when the Topics API is unavailable on this device, so create returns
      // null and callers must handle that.
      val availableTopicManager = TopicsManager.obtain(context)
      if (availableTopicManager != null) {
        return PlatformTopicsProvider(availableTopicManager)
      }
      return null
    }
  }
}
