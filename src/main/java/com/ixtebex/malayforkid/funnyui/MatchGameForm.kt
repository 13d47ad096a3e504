/*
 * Runs a six-card memory matching game for one topic. Each round deals three pairs of EKObject
 * cards onto six image buttons, and the player turns two at a time to find cards with the same
 * word. Each button's tag holds its card. The card's isOpen and isMatched flags, together with the
 * counters openCount and matchCount, carry the game state from tap to tap. imgPic_Click drives
 * play and updateCardStates turns unmatched cards face down; after the third pair, showCompletion
 * awards tokens and stars and plays a staged celebration. startNewRound must set every button tag
 * before updateCardStates or any tap runs, since both cast the tags to EKObject.
 */
package com.ixtebex.malayforkid.funnyui

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.malayforkid.AppUtils
import com.ixtebex.malayforkid.BaseActivity
import com.ixtebex.malayforkid.EKObject
import com.ixtebex.malayforkid.FontLoader
import com.ixtebex.malayforkid.GameSettings
import com.ixtebex.malayforkid.R
import com.ixtebex.malayforkid.Topic
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Locale

class MatchGameForm : BaseActivity(), View.OnClickListener {

    /**
     * Topic enum name read from the launching intent, or "-" for a generic game. It is passed to
     * AppUtils.loadCards on every round.
     */
    private lateinit var topicStr: String
    private lateinit var cards: ArrayList<EKObject>
    private lateinit var resetButton: ImageButton
    private lateinit var cardButton1: ImageButton
    private lateinit var cardButton2: ImageButton
    private lateinit var cardButton3: ImageButton
    private lateinit var cardButton4: ImageButton
    private lateinit var cardButton5: ImageButton
    private lateinit var cardButton6: ImageButton
    /**
     * Button of the first card turned in the current attempt. It is still read after a match so
     * that its face can be drawn.
     */
    private var firstButton: ImageButton? = null
    private var firstCard: EKObject? = null
    private var secondCard: EKObject? = null
    /**
     * Number of cards turned in the current attempt, from 0 to 2. It goes back to 0 as soon as the
     * second card has been judged.
     */
    private var openCount = 0
    /**
     * Pairs found this round. Reaching 3 ends the round and blocks further turns in imgPic_Click.
     */
    private var matchCount = 0
    /**
     * Goes up by one on each second card turned, whether it matches or not, and is reset each
     * round.
     */
    private var attemptCount = 0
    /**
     * Stays null unless setupBannerAd runs, which happens only when the play count is zero. That
     * is why the lifecycle methods use safe calls on it.
     */
    private var adView: AdView? = null

    private lateinit var scoreText: TextView
    private lateinit var statusText: TextView
    private lateinit var completionLayout: RelativeLayout

    /**
     * Replaced by a new MediaPlayer on every card tap and on completion.
     */
    private lateinit var player: MediaPlayer
    private lateinit var starImage: ImageView

    /**
     * The form argument is always this activity, as passed from onCreate, so the reset button
     * starts a fresh round here.
     */
    private fun onRestartClicked(form: MatchGameForm, it: View) {
        form.startNewRound(form)
    }

    /**
     * Each of the six card handlers forwards the tapped view to imgPic_Click, so every card
     * behaves the same way.
     */
    private fun onCardOneClick(form: MatchGameForm, it: View) {
        form.imgPic_Click(it)
    }

    private fun onCardTwoClick(form: MatchGameForm, it: View) {
        form.imgPic_Click(it)
    }

    private fun onCardThreeClick(form: MatchGameForm, it: View) {
        form.imgPic_Click(it)
    }

    private fun onCardFourClick(form: MatchGameForm, it: View) {
        form.imgPic_Click(it)
    }

    private fun onCardFiveClick(form: MatchGameForm, it: View) {
        form.imgPic_Click(it)
    }

    private fun onCardSixClick(form: MatchGameForm, it: View) {
        form.imgPic_Click(it)
    }

    /**
     * Creates a banner ad, adds it to adContainer and loads it. The listener shows the ad when it
     * loads and hides it when loading fails. A NoClassDefFoundError or any exception during setup
     * hides the view, if it was already created, instead of ending the screen.
     */
    private fun setupBannerAd() {
        try {
            val container = findViewById<LinearLayout>(R.id.adContainer)
            adView = AdView(this).apply {
                setAdUnitId("ca-app-pub-0000000000000000/0000000000")
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView!!.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
            }
            container.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd is called on the same view.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Passes the resume to the banner only when one was created.
     */
    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Errors while destroying the ad are swallowed so that teardown of the activity carries
        // on.
        try {
            adView?.destroy()
        } catch (e: Exception) {
        }
    }

    private fun exitActivity() {
        finish()
    }

    /**
     * Draws card_back on every unmatched card, then clears isOpen on all six cards, including
     * matched ones. Matched cards keep their faces because only unmatched buttons are redrawn. It
     * runs at the start of a round and after each judged pair.
     */
    private fun updateCardStates() {
        if (!(cardButton1.tag as EKObject).isMatched) {
            AppUtils.setCardImage(this, cardButton1, R.drawable.card_back, 150, 150)
        }
        if (!(cardButton2.tag as EKObject).isMatched) {
            AppUtils.setCardImage(this, cardButton2, R.drawable.card_back, 150, 150)
        }
        if (!(cardButton3.tag as EKObject).isMatched) {
            AppUtils.setCardImage(this, cardButton3, R.drawable.card_back, 150, 150)
        }
        if (!(cardButton4.tag as EKObject).isMatched) {
            AppUtils.setCardImage(this, cardButton4, R.drawable.card_back, 150, 150)
        }
        if (!(cardButton5.tag as EKObject).isMatched) {
            AppUtils.setCardImage(this, cardButton5, R.drawable.card_back, 150, 150)
        }
        if (!(cardButton6.tag as EKObject).isMatched) {
            AppUtils.setCardImage(this, cardButton6, R.drawable.card_back, 150, 150)
        }

        (cardButton1.tag as EKObject).isOpen = false
        (cardButton2.tag as EKObject).isOpen = false
        (cardButton3.tag as EKObject).isOpen = false
        (cardButton4.tag as EKObject).isOpen = false
        (cardButton5.tag as EKObject).isOpen = false
        (cardButton6.tag as EKObject).isOpen = false
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.congratsText).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.rewardText).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        // The hint view is hidden here, although its image is still loaded below.
        findViewById<View>(R.id.hintImage).visibility = View.GONE

        loadImage(findViewById(R.id.scoreIcon), R.drawable.score_icon, 80, 80)
        loadImage(findViewById(R.id.hintImage), R.drawable.hint_image, 120, 120)

        // The star comes from the app assets at 150×150 and falls back to the placeholder if it
        // fails to load.
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1.png")).apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).override(150, 150)).into(starImage)
    }

    /**
     * The star animation starts only when the star is visible. The badge is brought to the front
     * so it draws above the other completion views.
     */
    private fun showHintAnimation() {
        if (starImage.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.star_animation)
            starImage.startAnimation(anim)
        }
        findViewById<View>(R.id.completionBadge).bringToFront()
    }

    /**
     * When both width and height are 0, the image loads at its natural size; otherwise Glide
     * resizes it to the given box. A null imageView makes the !! throw, and that exception, like
     * any Glide failure, is caught and ignored.
     */
    private fun loadImage(imageView: ImageView?, resId: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                Glide.with(this).load(resId).apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)).into(imageView!!)
            } else {
                Glide.with(this).load(resId).apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).override(width, height)).into(imageView!!)
            }
        } catch (e: Exception) {}
    }

    /**
     * Ends the round. It hides the card grid, plays the completion sound, awards 3 tokens and 3
     * stars, saves progress and refreshes the score.
     */
    private fun showCompletion() {
        findViewById<View>(R.id.cardsLayout).visibility = View.INVISIBLE
        player = MediaPlayer.create(this, R.raw.complete_sound)
        AppUtils.playSound(player)

        // The "+3" shown here matches the 3 tokens and 3 stars added just below.
        findViewById<TextView>(R.id.rewardText).text = "+3"
        GameSettings.addTokens(this, 3)
        AppUtils.setStars(AppUtils.getStars() + 3)
        AppUtils.saveProgress(this)
        updateScore()
        
        statusText.text = "COMPLETED"
        // The buttons are made visible again, but the grid holding them stays hidden until
        // startNewRound shows cardsLayout.
        cardButton1.visibility = View.VISIBLE
        cardButton2.visibility = View.VISIBLE
        cardButton3.visibility = View.VISIBLE
        cardButton4.visibility = View.VISIBLE
        cardButton5.visibility = View.VISIBLE
        cardButton6.visibility = View.VISIBLE

        try {
            // The badge is hidden first. It appears only when its own animation starts, which is
            // 500 ms after the 700 ms congratulations animation begins.
            findViewById<View>(R.id.completionBadge).visibility = View.INVISIBLE
            YoYo.with(AppUtils.celebrationTechnique())
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(findViewById(R.id.congratsText))

            Handler().postDelayed({ animateCompletion(this@MatchGameForm) }, 500)
        } catch (e: Exception) {}

        showHintAnimation()
        // Shows the completion layout, which carries the play-again control handled in onClick.
        completionLayout.visibility = View.VISIBLE
    }

    /**
     * Plays the completion technique on the badge. The listener makes the badge visible as soon as
     * this animation starts.
     */
    private fun animateCompletion(form: MatchGameForm) {
        YoYo.with(AppUtils.completionTechnique())
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(CompletionAnimationListener(form))
            .playOn(form.findViewById(R.id.completionBadge))
    }

    private fun updateScore() {
        scoreText.text = GameSettings.getTokens(this).toString()
    }

    /**
     * Resets the counters and views, then deals a new deck of three pairs onto the six buttons.
     */
    private fun startNewRound(context: Context) {
        findViewById<View>(R.id.cardsLayout).visibility = View.VISIBLE
        completionLayout.visibility = View.INVISIBLE
        openCount = 0
        matchCount = 0
        attemptCount = 0
        resetButton.visibility = View.INVISIBLE
        
        // Needs at least six cards from loadCards, because indexes 3 to 5 are overwritten and the
        // first six are kept.
        cards = AppUtils.loadCards(context, topicStr)
        cards.shuffle()
        // Build three pairs by copying the first three cards
        cards[3] = cards[0].duplicate()
        cards[4] = cards[1].duplicate()
        cards[5] = cards[2].duplicate()
        // Worked example: the list [A,B,C,D,E,F,G] becomes [A,B,C,A',B',C',G], and take(6) keeps
        // [A,B,C,A',B',C'].
        cards = ArrayList(cards.take(6))
        // The second shuffle spreads each pair across the buttons.
        cards.shuffle()

        statusText.text = "Tap to hear"
        cardButton1.tag = cards[0]
        cardButton2.tag = cards[1]
        cardButton3.tag = cards[2]
        cardButton4.tag = cards[3]
        cardButton5.tag = cards[4]
        cardButton6.tag = cards[5]

        // Every card starts the round face down and closed.
        updateCardStates()
    }

    /**
     * Handles a card tap. It always shakes the card and plays its sound, then advances the turn.
     * The first unopened card is highlighted and remembered. The second is highlighted and
     * compared with the first by word. A match marks both cards matched and shows their faces; a
     * mismatch flips all unmatched cards back at once.
     */
    fun imgPic_Click(v: View) {
        YoYo.with(Techniques.Shake).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800).repeat(0).playOn(v)
        val card = v.tag as EKObject
        player = MediaPlayer()
        AppUtils.playCardSound(this, card, null, player)

        // Matched cards still shake and speak, but their state no longer changes.
        if (card.isMatched) return

        // Open cards are ignored, so tapping the same card twice cannot pair it with itself. The
        // matchCount check freezes the board during the 3 s wait before completion.
        if (!card.isOpen && matchCount < 3) {
            statusText.text = ""
            if (openCount < 2) {
                openCount++
                val btn = v as ImageButton
                AppUtils.setCardImage(this, btn, R.drawable.card_selected, 150, 150)

                if (openCount == 1) {
                    firstCard = card
                    firstButton = btn
                    card.isOpen = true
                } else {
                    secondCard = card
                    card.isOpen = true
                    attemptCount++
                }

                if (openCount == 2) {
                    // Both words are lowercased with Locale.ROOT and also compared ignoring case,
                    // so "Cat" and "cat" count as a pair. The duplicate made in startNewRound
                    // gives each word its partner.
                    if (firstCard!!.word.lowercase(Locale.ROOT).equals(secondCard!!.word.lowercase(Locale.ROOT), ignoreCase = true)) {
                        matchCount++
                        statusText.text = firstCard?.displayText
                        // This runs before the isMatched flags are set, so both cards are drawn
                        // face down for a moment. setCardFace below then redraws them face up, and
                        // later calls to updateCardStates skip them.
                        updateCardStates()
                        openCount = 0
                        firstCard = null
                        secondCard = null

                        card.isMatched = true
                        (firstButton!!.tag as EKObject).isMatched = true

                        // Matched faces are drawn at 200×200, while the back and selected images
                        // are drawn at 150×150.
                        AppUtils.setCardFace(this, btn, card.imageRes, 200, 200)
                        AppUtils.setCardFace(this, firstButton!!, (firstButton!!.tag as EKObject).imageRes, 200, 200)

                        // Confetti bursts from both cards of the pair.
                        AppUtils.launchConfetti(this, findViewById(R.id.konfettiView), v, 3f, 4f, 500, 8, 50)
                        AppUtils.launchConfetti(this, findViewById(R.id.konfettiView), firstButton!!, 3f, 4f, 500, 8, 50)

                        // Completion is delayed by 3000 ms so the last pair and its confetti stay
                        // in view. Any exception from showCompletion is swallowed.
                        if (matchCount >= 3) {
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    try {
                                        showCompletion()
                                    } catch (e: Exception) {}
                                }
                            }, 3000)
                        }
                    } else {
                        // On a mismatch the second card is drawn as selected and then turned back
                        // straight away, together with the first.
                        updateCardStates()
                        openCount = 0
                        firstCard = null
                        secondCard = null
                        statusText.text = "WRONG!"
                    }
                }
            } else {
                openCount = 0
                firstCard = null
                secondCard = null
                updateCardStates()
            }
        }
    }

    /**
     * Back leaves the game by finishing the activity.
     */
    override fun onBackPressed() {
        exitActivity()
    }

    /**
     * Handles the back controls and play-again; clicks from any other id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backButton, R.id.backLayout -> exitActivity()
            R.id.playAgainButton -> startNewRound(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_game)

        // The intent must carry a "Topic" extra, or the !! throws.
        topicStr = intent.extras!!.getString("Topic")!!
        scoreText = findViewById(R.id.scoreText)
        scoreText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        statusText = findViewById(R.id.statusText)
        statusText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        resetButton = findViewById(R.id.resetButton)
        cardButton1 = findViewById(R.id.card1)
        cardButton2 = findViewById(R.id.card2)
        cardButton3 = findViewById(R.id.card3)
        cardButton4 = findViewById(R.id.card4)
        cardButton5 = findViewById(R.id.card5)
        cardButton6 = findViewById(R.id.card6)
        completionLayout = findViewById(R.id.completionLayout)
        completionLayout.visibility = View.INVISIBLE
        starImage = findViewById(R.id.starImage)

        setupViews()

        findViewById<View>(R.id.backButton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener(this)
        findViewById<View>(R.id.playAgainButton).setOnClickListener(this)
        
        val titleGame = findViewById<TextView>(R.id.titleText)
        titleGame.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // Topic.valueOf throws IllegalArgumentException when topicStr names no enum constant. Only
        // "-" bypasses it.
        val displayTopic = if (!topicStr.equals("-", ignoreCase = true)) Topic.valueOf(topicStr).label() else "Matching game"
        titleGame.text = displayTopic

        resetButton.setOnClickListener { onRestartClicked(this@MatchGameForm, it) }
        cardButton1.setOnClickListener { onCardOneClick(this@MatchGameForm, it) }
        cardButton2.setOnClickListener { onCardTwoClick(this@MatchGameForm, it) }
        cardButton3.setOnClickListener { onCardThreeClick(this@MatchGameForm, it) }
        cardButton4.setOnClickListener { onCardFourClick(this@MatchGameForm, it) }
        cardButton5.setOnClickListener { onCardFiveClick(this@MatchGameForm, it) }
        cardButton6.setOnClickListener { onCardSixClick(this@MatchGameForm, it) }

        // Runs before any tap can arrive, so every button tag holds a card.
        startNewRound(this)
        updateScore()

        AppUtils.setImage(this, findViewById(R.id.shakingImage), R.drawable.shaking_image, 160, 160)
        AppUtils.setImage(this, findViewById(R.id.wobblingImage), R.drawable.wobbling_image, 160, 160)

        // repeat(YoYo.INFINITE) keeps both decorative animations looping for as long as the activity runs.
        YoYo.with(Techniques.Shake).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(AccelerateDecelerateInterpolator()).delay(3000).duration(3000).repeat(YoYo.INFINITE).playOn(findViewById(R.id.shakingImage))

        // The 15000 ms duration makes the wobble a slow, continuous movement.
        YoYo.with(Techniques.Wobble).pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(15000).repeat(YoYo.INFINITE).playOn(findViewById(R.id.wobblingImage))

        // The banner is set up only when the play count is zero; otherwise adView stays null.
        if (GameSettings.getPlayCount(this) == 0) {
            setupBannerAd()
        }
    }

    /**
     * Makes the completion badge visible when its animation starts. Posting through a Handler
     * defers that change to a later pass of the current thread's looper.
     */
    class CompletionAnimationListener(private val form: MatchGameForm) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            Handler().post(ShowViewRunnable(form))
        }

        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}

        class ShowViewRunnable(private val form: MatchGameForm) : Runnable {
            override fun run() { form.findViewById<View>(R.id.completionBadge).visibility = View.VISIBLE }
        }
    }
}
