package com.ixtebex.malayforkid

import android.app.Activity
import android.os.Bundle

/**
 * Base of the game's screens. AppUtils keeps the star total in memory, so each screen starts from
 * the saved total.
 */
open class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStars(AppUtils.preferences(this).getInt(AppUtils.STARS, 0))
    }
}
