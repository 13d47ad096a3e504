package app.common

import android.content.Context
import android.graphics.Typeface

/** Loads each font from the assets once, by its path. */
class FontCache {
    private val typefaces = HashMap<String, Typeface>()

    fun getTypeface(path: String, context: Context): Typeface =
        typefaces.getOrPut(path) { Typeface.createFromAsset(context.assets, path) }

    companion object {
        val instance = FontCache()
    }
}
