/*
 * Robolectric checks of LanguageDialog on a plain activity. Each test opens the dialog, reads its
 * rows back from the list adapter, and finds the highlighted row by the drawable its background
 * came from. Together the tests check saving, closing without saving, and where the list starts.
 */
package app.language

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import app.common.AppSettings
import app.common.Drawables
import app.common.Ids
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Idling the main looper runs the work the dialog posted when shown, such as scrolling its
     * list, before anything is asserted.
     */
    private fun show() = LanguageDialog(activity).apply { show(); shadowOf(Looper.getMainLooper()).idle() }

    private val LanguageDialog.list get() = findViewById<ListView>(Ids.languageList)

    /**
     * Each row is built afresh from the adapter, so this reflects the adapter's state at the
     * moment it is read.
     */
    private val LanguageDialog.rows get() =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<Button>(Ids.languageButton) }

    private val LanguageDialog.highlighted get() =
        rows.filter { shadowOf(it.background).createdFromResId == Drawables.buttonSelected }.map { it.text.toString() }

    @Test
    fun pickingARowSavesItsCodeAndCloses() {
        val dialog = show()
        // Thirty-one languages are offered, and with nothing saved the "en" default marks English.
        assertEquals(31, dialog.rows.size)
        assertEquals(listOf("English"), dialog.highlighted)
        dialog.rows.first { it.text == "Malay (Bahasa Melayu)" }.performClick()
        assertEquals("ms", AppSettings.getLanguage(activity))
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Malay (Bahasa Melayu)"), show().highlighted)
    }

    @Test
    fun closeButtonClosesWithoutSaving() {
        val dialog = show()
        dialog.findViewById<View>(Ids.btnClose).performClick()
        assertFalse(dialog.isShowing)
        // Closing leaves the "language" key unwritten, not merely set back to "en".
        assertFalse(activity.getSharedPreferences("settings", 0).contains("language"))
    }

    @Test
    fun onlyTheSavedLanguageIsHighlightedAndScrolledTo() {
        AppSettings.saveLanguage(activity, "vi")
        val dialog = show()
        assertEquals(listOf("Vietnamese (Ti\u1ebfng Vi\u1ec7t)"), dialog.highlighted)
        // Position 30 is the last of the 31 rows, so the list was scrolled to its end.
        assertEquals(30, dialog.list.lastVisiblePosition)
        AppSettings.saveLanguage(activity, "xx")
        val unknown = show()
        // A code that matches no row highlights nothing, and the list stays at its top.
        assertEquals(emptyList<String>(), unknown.highlighted)
        assertEquals(0, unknown.list.firstVisiblePosition)
    }
}
