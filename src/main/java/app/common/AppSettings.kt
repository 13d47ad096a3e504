package app.common

import android.content.Context

/** The app's saved settings. */
object AppSettings {
    private const val LANGUAGE = "language"

    private fun preferences(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun saveLanguage(context: Context, code: String) {
        preferences(context).edit().putString(LANGUAGE, code).apply()
    }

    /** The saved language code, "en" when none is saved. */
    fun getLanguage(context: Context): String = preferences(context).getString(LANGUAGE, "en")!!
}
