/*
 * Keeps the token total and play count in the same "game" preferences as the stars. addTokens
 * reads the total, which defaults to 0, adds count and writes the sum back.
 */
package com.ixtebex.malayforkid

import android.content.Context

/** The player's saved tokens and play count. */
object GameSettings {
    private const val TOKENS = "tokens"
    private const val PLAY_COUNT = "playCount"

    fun addTokens(context: Context, count: Int) {
        AppUtils.preferences(context).edit().putInt(TOKENS, getTokens(context) + count).apply()
    }

    fun getTokens(context: Context) = AppUtils.preferences(context).getInt(TOKENS, 0)

    fun getPlayCount(context: Context) = AppUtils.preferences(context).getInt(PLAY_COUNT, 0)
}
