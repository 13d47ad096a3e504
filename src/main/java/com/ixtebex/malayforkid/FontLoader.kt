/*
 * Loads fonts through the one shared FontCache, so each asset path is read once.
 */
package com.ixtebex.malayforkid

import android.content.Context
import android.graphics.Typeface
import app.common.FontCache

object FontLoader {
    fun loadTypeface(path: String, context: Context): Typeface = FontCache.instance.getTypeface(path, context)
}
