/*
 * A manual driver run through Maven that plays MatchGameForm or LanguageDialog under Robolectric
 * and prints what a player would see. The topic, taps and row system properties choose the input.
 * game records each sound the media player is given and prints the screen after every tap. dialog
 * lists the language rows with the saved one starred and can tap one.
 */
package com.ixtebex.malayforkid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.common.AppSettings
import app.common.Drawables
import app.common.Ids
import app.language.LanguageDialog
import com.ixtebex.malayforkid.funnyui.MatchGameForm
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The start example, not part of the test run. It does the host's part and prints what a player
 * sees and hears:
 *   mvn -q test -Dtest='StartGame#game' -Dtopic=ANIMALS -Dtaps=1,4,2
 *   mvn -q test -Dtest='StartGame#dialog' -Drow=20
 */
@RunWith(RobolectricTestRunner::class)
class StartGame {

    @Test
    fun game() {
        // Keys each raw resource's data source by the same URI form that playCardSound builds, so
        // heard sounds print by resource name.
        val sounds = R.raw::class.java.fields.associate { DataSource.toDataSource("android.resource://com.ixtebex.malayforkid/${it.getInt(null)}") to it.name }
        val heard = ArrayList<String>()
        // The provider runs whenever a player gets a data source; an unknown source fails the !!,
        // and each sound reports a length of 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { heard.add(sounds[it]!!); ShadowMediaPlayer.MediaInfo(5000, 0) }
        val intent = Intent(Intent.ACTION_MAIN).putExtra("Topic", System.getProperty("topic", "ANIMALS"))
        val form = Robolectric.buildActivity(MatchGameForm::class.java, intent).setup().get()
        val cards = (1..6).map { form.findViewById<View>(form.resources.getIdentifier("card$it", "id", form.packageName)) }
        fun show(event: String) {
            val text = { id: Int -> form.findViewById<TextView>(id).text }
            println("$event: title '${text(R.id.titleText)}', score ${text(R.id.scoreText)}, status '${text(R.id.statusText)}', heard ${heard.ifEmpty { "nothing" }}")
            println("  cards: " + cards.withIndex().joinToString(" ") { (i, card) ->
                val ek = card.tag as EKObject
                "card${i + 1}=" + if (ek.isMatched) ek.word else if (ek.isOpen) "selected" else "back"
            })
            // Clearing keeps each printed line to the sounds of its own event.
            heard.clear()
        }
        show("start")
        // Taps are 1-based card numbers, so "1,4,2" clicks card1, then card4, then card2; blank
        // entries are skipped.
        System.getProperty("taps", "").split(",").filter { it.isNotBlank() }.forEach {
            cards[it.trim().toInt() - 1].performClick()
            // Four seconds of idling lets delayed steps such as the completion screen run before
            // the screen is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            show("tap card$it")
        }
    }

    @Test
    fun dialog() {
        val dialog = LanguageDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<ListView>(Ids.languageList)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<Button>(Ids.languageButton) }
        rows.forEachIndexed { i, row ->
            val mark = if (shadowOf(row.background).createdFromResId == Drawables.buttonSelected) "*" else " "
            println("$mark ${i + 1}. ${row.text}")
        }
        // Without -Drow the dialog is only listed; with it the row is clicked, and the saved code
        // and the dialog's state are printed.
        System.getProperty("row")?.let {
            rows[it.toInt() - 1].performClick()
            println("tapped row $it: saved '${AppSettings.getLanguage(dialog.context)}', dialog showing: ${dialog.isShowing}")
        }
    }
}
