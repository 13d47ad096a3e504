package com.ixtebex.malayforkid

/**
 * A card of the matching game: the word it plays and pairs by, the text shown when it is matched,
 * its face drawable and its word's raw sound.
 */
class EKObject(val word: String, val displayText: String, val imageRes: Int, val soundRes: Int) {
    var isOpen = false
    var isMatched = false

    /** A fresh, closed copy that pairs with this card. */
    fun duplicate() = EKObject(word, displayText, imageRes, soundRes)
}
