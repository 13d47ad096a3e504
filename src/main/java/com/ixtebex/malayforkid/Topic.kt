package com.ixtebex.malayforkid

/** The card topics. The constant names are the values of MatchGameForm's "Topic" extra and of the cards file. */
enum class Topic(private val title: String) {
    ANIMALS("Animals"),
    FRUITS("Fruits");

    fun label() = title
}
