// Stand-in for the mobile ads SDK, whose package tree can't be had here: no ad service is reached.
// A banner loads when it has a size and a unit id, and fails to load without them.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdSize(val width: Int, val height: Int)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class AdView(context: Context) : View(context) {
    private var adUnitId: String? = null
    private var adSize: AdSize? = null
    var adListener: AdListener? = null
    var isPaused = false
        private set
    var isDestroyed = false
        private set

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        if (adSize != null && adUnitId != null) adListener?.onAdLoaded()
        else adListener?.onAdFailedToLoad(LoadAdError(1, "The ad size and ad unit id must be set before loadAd"))
    }

    /** A banner takes the size of its ad. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(((adSize?.width ?: 0) * density).toInt(), ((adSize?.height ?: 0) * density).toInt())
    }

    fun resume() {
        isPaused = false
    }

    fun pause() {
        isPaused = true
    }

    fun destroy() {
        isDestroyed = true
    }
}
