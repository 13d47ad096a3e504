/*
 * Checks that TopicsProvider.create gives null when the device has no topics API. With
 * ShadowTopicsManager switched on, a request is expected to complete with the topic ids that
 * switchOn supplied.
 */
package app.topics

import android.adservices.topics.Topic
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import topicsservice.ShadowTopicsManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TopicsProviderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun noProviderWithoutTheTopicsApi() {
        assertNull(TopicsProvider.create(context))
    }

    @Test
    @Config(shadows = [ShadowTopicsManager::class])
    fun getTopicsCompletesWithTheServiceTopics() {
        ShadowTopicsManager.switchOn(listOf(Topic(2, 5, 10010), Topic(2, 5, 10230)))
        try {
            // The future is awaited for at most ten seconds, so a request that never completes
            // fails the test rather than hanging it.
            val response = TopicsProvider.create(context)!!.getTopics(GetTopicsRequest()).get(10, TimeUnit.SECONDS)
            assertEquals(listOf(10010, 10230), response.topics.map { it.topicId })
        } finally {
            // switchOff runs even when an assertion fails, so the extension version is restored
            // for later tests.
            ShadowTopicsManager.switchOff()
        }
    }
}
