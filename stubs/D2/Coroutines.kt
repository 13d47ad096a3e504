// Stand-in for outside coroutine helpers that the code knows only by these names; hands on to
// kotlinx-coroutines.
package D2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

object N_2 {
    fun c(): CoroutineDispatcher = Dispatchers.Default
}

fun a(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

fun <T> CoroutineScope.b(block: suspend CoroutineScope.() -> T): Deferred<T> = async(block = block)
