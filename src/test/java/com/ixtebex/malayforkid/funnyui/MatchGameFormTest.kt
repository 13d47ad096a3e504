/*
 * Robolectric tests of MatchGameForm: starting a round, matching and mismatching cards, completing
 * a round with its rewards, replaying, leaving the screen, and the banner. Every sound handed to a
 * media player is recorded in heard. Faces are read from the model that Glide was last given for
 * each card view. Cards are reached through their EKObject tags, so a test can find a card's
 * partner without knowing the shuffled order.
 */
package com.ixtebex.malayforkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.ixtebex.malayforkid.AppUtils
import com.ixtebex.malayforkid.EKObject
import com.ixtebex.malayforkid.GameSettings
import com.ixtebex.malayforkid.R
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MatchGameFormTest {
    private val app = RuntimeEnvironment.getApplication()
    private val heard = ArrayList<DataSource>()

    @Before
    fun hearSounds() {
        // Called for each data source a player is given, so heard holds every sound started, each
        // reported as lasting 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { heard.add(it); ShadowMediaPlayer.MediaInfo(5000, 0) }
    }

    /**
     * setup takes the activity through create, start and resume, so views and the round are ready
     * once it returns.
     */
    private fun start(topic: String = "ANIMALS") =
        Robolectric.buildActivity(MatchGameForm::class.java, Intent().putExtra("Topic", topic)).setup()

    /**
     * Same URI form that playCardSound builds, so a recorded source compares equal to it.
     */
    private fun sound(resId: Int) = DataSource.toDataSource("android.resource://${app.packageName}/$resId")

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun MatchGameForm.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MatchGameForm.visibility(id: Int) = findViewById<View>(id).visibility

    private fun MatchGameForm.cards() =
        listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6).map { findViewById<ImageButton>(it) }

    private fun MatchGameForm.pair(word: String) = cards().filter { it.card.word == word }

    /**
     * Clicking both cards of each distinct word in turn matches all three pairs, which completes
     * the round.
     */
    private fun MatchGameForm.matchAll() = cards().map { it.card.word }.distinct().forEach { word -> pair(word).forEach { it.performClick() } }

    private val View.card get() = tag as EKObject

    /** The drawable (or asset) that Glide was asked to show in the view. */
    private val View.shown get() =
        getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString().substringAfter("model=").substringBefore(",")

    private fun assertNewRound(form: MatchGameForm) {
        assertEquals(View.VISIBLE, form.visibility(R.id.cardsLayout))
        assertEquals(View.INVISIBLE, form.visibility(R.id.completionLayout))
        assertEquals("Tap to hear", form.text(R.id.statusText))
        // Three words, each dealt exactly twice.
        assertEquals(listOf(2, 2, 2), form.cards().groupingBy { it.card.word }.eachCount().values.toList())
        form.cards().forEach {
            assertEquals("${R.drawable.card_back}", it.shown)
            assertFalse(it.card.isOpen || it.card.isMatched)
        }
    }

    @Test
    fun startShowsTheTopicScoreAndThreeClosedPairs() {
        // Saved tokens appear as the score, so 4 tokens show as "4".
        GameSettings.addTokens(app, 4)
        val form = start().get()
        assertEquals("Animals", form.text(R.id.titleText))
        assertEquals("4", form.text(R.id.scoreText))
        assertNewRound(form)
        for (id in listOf(R.id.shakingImage, R.id.wobblingImage, R.id.scoreIcon, R.id.starImage)) {
            assertEquals(View.VISIBLE, form.visibility(id))
            assertNotNull(form.findViewById<View>(id).shown)
        }
    }

    @Test
    fun dashTakesEveryTopic() {
        assertEquals("Matching game", start("-").get().text(R.id.titleText))
        val words = { topic: String -> AppUtils.loadCards(app, topic).map { it.word } }
        // Holds only while cards.csv lists every ANIMALS row before the FRUITS rows, since "-"
        // keeps file order.
        assertEquals(words("ANIMALS") + words("FRUITS"), words("-"))
    }

    @Test
    fun twoCardsOfOneWordMatch() {
        val form = start().get()
        val (first, second) = form.pair(form.cards()[0].card.word)
        first.performClick()
        // The first tap plays only that card's sound and shows the selected face, not its picture.
        assertEquals(listOf(sound(first.card.soundRes)), heard)
        assertEquals("${R.drawable.card_selected}", first.shown)
        second.performClick()
        assertEquals(first.card.displayText, form.text(R.id.statusText))
        assertEquals(listOf("${first.card.imageRes}", "${second.card.imageRes}"), listOf(first.shown, second.shown))
        assertTrue(first.card.isMatched && second.card.isMatched)
        // A match launches two confetti systems.
        assertEquals(2, form.findViewById<KonfettiView>(R.id.konfettiView).getActiveSystems().size)
    }

    @Test
    fun cardsOfTwoWordsTurnBack() {
        val form = start().get()
        val first = form.cards()[0]
        val second = form.cards().first { it.card.word != first.card.word }
        first.performClick()
        second.performClick()
        // A mismatch turns both cards back at once, without waiting on the looper.
        assertEquals("WRONG!", form.text(R.id.statusText))
        for (card in listOf(first, second)) {
            assertEquals("${R.drawable.card_back}", card.shown)
            assertFalse(card.card.isOpen || card.card.isMatched)
        }
    }

    @Test
    fun openAndMatchedCardsOpenNothing() {
        val form = start().get()
        val (card, other) = form.pair(form.cards()[0].card.word)
        card.performClick()
        // Tapping an open card again does not match it with itself.
        card.performClick()
        assertFalse(card.card.isMatched)
        other.performClick()
        heard.clear()
        // A matched card still answers a tap: its sound plays again and its text returns to the
        // status line.
        card.performClick()
        assertEquals(listOf(sound(card.card.soundRes)), heard)
        assertEquals("${card.card.imageRes}", card.shown)
        assertEquals(card.card.displayText, form.text(R.id.statusText))
    }

    @Test
    fun thirdMatchCompletesTheRoundAndSavesTheRewards() {
        // With 2 tokens and 5 stars saved, completing adds 3 to each: the score shows 2 + 3 = 5
        // and the saved stars become 8.
        GameSettings.addTokens(app, 2)
        AppUtils.preferences(app).edit().putInt(AppUtils.STARS, 5).apply()
        val form = start().get()
        form.matchAll()
        heard.clear()
        // Completion is delayed, so the round ends only after the looper idles; heard was cleared
        // first to isolate the completion sound.
        idle(3)
        assertEquals(View.INVISIBLE, form.visibility(R.id.cardsLayout))
        assertEquals(listOf(sound(R.raw.complete_sound)), heard)
        assertEquals("+3", form.text(R.id.rewardText))
        assertEquals("5", form.text(R.id.scoreText))
        assertEquals("COMPLETED", form.text(R.id.statusText))
        assertEquals(View.VISIBLE, form.visibility(R.id.completionLayout))
        assertEquals(View.VISIBLE, form.visibility(R.id.completionBadge))
        assertEquals(8, AppUtils.preferences(app).getInt(AppUtils.STARS, 0))
        // A fresh screen shows 5, so the tokens were saved, not just displayed.
        assertEquals("5", start().get().text(R.id.scoreText))
    }

    @Test
    fun playAgainAndResetStartANewRound() {
        val form = start().get()
        form.matchAll()
        idle(4)
        form.findViewById<View>(R.id.playAgainButton).performClick()
        assertNewRound(form)
        form.pair(form.cards()[0].card.word).forEach { it.performClick() }
        form.findViewById<View>(R.id.resetButton).performClick()
        assertNewRound(form)
        form.matchAll()
        idle(4)
        assertEquals("COMPLETED", form.text(R.id.statusText))
        // Two completed rounds from no tokens give 3 + 3 = 6; the reset round in between added
        // nothing.
        assertEquals("6", form.text(R.id.scoreText))
    }

    @Test
    fun backButtonBackAreaAndSystemBackFinish() {
        // Either back view finishes the screen, and so does the system back.
        for (id in listOf(R.id.backButton, R.id.backLayout)) {
            val form = start().get()
            form.findViewById<View>(id).performClick()
            assertTrue(form.isFinishing)
        }
        val form = start().get()
        form.onBackPressed()
        assertTrue(form.isFinishing)
    }

    @Test
    fun bannerLoadsOnlyBeforeTheFirstPlay() {
        val screen = start()
        val banner = screen.get().findViewById<LinearLayout>(R.id.adContainer).getChildAt(0) as AdView
        // The banner follows the activity's lifecycle: pause, resume and destroy reach it.
        assertEquals(View.VISIBLE, banner.visibility)
        screen.pause()
        assertTrue(banner.isPaused)
        screen.resume()
        assertFalse(banner.isPaused)
        screen.pause().stop().destroy()
        assertTrue(banner.isDestroyed)
        // Once playCount is 1, no banner is added to the container.
        AppUtils.preferences(app).edit().putInt("playCount", 1).apply()
        assertEquals(0, start().get().findViewById<LinearLayout>(R.id.adContainer).childCount)
    }
}
