// Stand-in for the device's AdServices topics service, which these machines lack: a Robolectric
// shadow of the platform TopicsManager that answers with the topics handed to switchOn, which also
// reports the AdServices extension version that androidx's TopicsManager.obtain checks.
package topicsservice

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.Topic
import android.adservices.topics.TopicsManager
import android.os.OutcomeReceiver
import android.os.ext.SdkExtensions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.Executor

@Implements(TopicsManager::class)
class ShadowTopicsManager {

    @Implementation
    fun getTopics(request: GetTopicsRequest, executor: Executor, receiver: OutcomeReceiver<GetTopicsResponse, Exception>) {
        executor.execute { receiver.onResult(GetTopicsResponse.Builder(topics).build()) }
    }

    companion object {
        private const val EXTENSION = "AD_SERVICES_EXTENSION_INT"
        private var topics = listOf<Topic>()
        private var savedVersion: Int? = null

        /** Turns the service on, answering every request with these topics. */
        @JvmStatic
        fun switchOn(answer: List<Topic>) {
            topics = answer
            if (savedVersion == null) savedVersion = ReflectionHelpers.getStaticField(SdkExtensions::class.java, EXTENSION)
            ReflectionHelpers.setStaticField(SdkExtensions::class.java, EXTENSION, 5)
        }

        /** Turns the service off again, as the device was. */
        @JvmStatic
        fun switchOff() {
            savedVersion?.let { ReflectionHelpers.setStaticField(SdkExtensions::class.java, EXTENSION, it) }
            savedVersion = null
        }
    }
}
