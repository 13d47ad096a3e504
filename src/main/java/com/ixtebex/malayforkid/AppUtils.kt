/*
 * Shared helpers of the game screens: cards.csv is read into EKObject cards whose drawable and raw
 * names become resource ids, which the sound, Glide image and confetti helpers then use. The star
 * total lives in the stars field. BaseActivity loads it from the "game" preferences, setStars
 * changes only memory, and saveProgress writes it back, so a change is lost unless saveProgress
 * follows it. GameSettings keeps its tokens and play count in the same preferences.
 */
package com.ixtebex.malayforkid

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.google.android.gms.ads.AdSize
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

object AppUtils {
    const val STARS = "stars"
    private var stars = 0

    fun preferences(context: Context): SharedPreferences = context.getSharedPreferences("game", Context.MODE_PRIVATE)

    /**
     * A fresh list of the topic's cards from assets/cards.csv, whose rows are
     * topic,word,display text,face drawable,sound. "-" takes the cards of every topic.
     */
    fun loadCards(context: Context, topic: String): ArrayList<EKObject> {
        val cards = ArrayList<EKObject>()
        context.assets.open("cards.csv").bufferedReader().forEachLine {
            // Each row needs at least five comma-separated fields or the destructuring throws; no
            // field can hold a comma, and fields past the fifth are dropped.
            val (cardTopic, word, displayText, image, sound) = it.split(",")
            if (topic == "-" || topic == cardTopic) {
                // getIdentifier gives 0 for a name with no resource, so a misspelt name yields a
                // card holding id 0 rather than an error.
                cards.add(EKObject(word, displayText, resourceId(context, image, "drawable"), resourceId(context, sound, "raw")))
            }
        }
        return cards
    }

    private fun resourceId(context: Context, name: String, type: String) =
        context.resources.getIdentifier(name, type, context.packageName)

    /** Plays the card's word in the given player. */
    fun playCardSound(context: Context, card: EKObject, listener: MediaPlayer.OnCompletionListener?, player: MediaPlayer) {
        // The player must be new or reset, since setDataSource is allowed only in the idle state;
        // the URI names the sound by its numeric id.
        player.setDataSource(context, Uri.parse("android.resource://${context.packageName}/${card.soundRes}"))
        player.setOnCompletionListener(listener)
        // prepare is synchronous, so start can follow it at once.
        player.prepare()
        player.start()
    }

    /** Starts a player that MediaPlayer.create prepared; create gives null when it can't. */
    fun playSound(player: MediaPlayer?) {
        player?.start()
    }

    fun setImage(context: Context, imageView: ImageView, resId: Int, width: Int, height: Int) {
        Glide.with(context).load(resId).override(width, height).into(imageView)
    }

    fun setCardImage(context: Context, imageView: ImageView, resId: Int, width: Int, height: Int) =
        setImage(context, imageView, resId, width, height)

    fun setCardFace(context: Context, imageView: ImageView, resId: Int, width: Int, height: Int) =
        setImage(context, imageView, resId, width, height)

    /** A burst of confetti from the centre of fromView. */
    fun launchConfetti(context: Context, konfettiView: KonfettiView, fromView: View, minSpeed: Float, maxSpeed: Float,
                       timeToLive: Long, size: Int, count: Int) {
        val from = IntArray(2).also { fromView.getLocationInWindow(it) }
        val origin = IntArray(2).also { konfettiView.getLocationInWindow(it) }
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(minSpeed, maxSpeed)
            .setFadeOutEnabled(true)
            .setTimeToLive(timeToLive)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(size))
            .setPosition(from[0] - origin[0] + fromView.width / 2f, from[1] - origin[1] + fromView.height / 2f)
            .burst(count)
    }

    fun getStars() = stars

    fun setStars(count: Int) {
        stars = count
    }

    fun saveProgress(context: Context) {
        preferences(context).edit().putInt(STARS, stars).apply()
    }

    /** An anchored banner as wide as the screen. */
    fun getAdSize(context: Context): AdSize {
        val metrics = context.resources.displayMetrics
        // The width is in dp, so 1080 pixels at density 3 gives 360.
        return AdSize((metrics.widthPixels / metrics.density).toInt(), 50)
    }

    fun celebrationTechnique() = Techniques.Tada

    fun completionTechnique() = Techniques.ZoomIn
}
