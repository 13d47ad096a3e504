/*
 * Shows a dialog that lists a fixed set of languages as buttons and saves the one the user taps.
 * onCreate reads the stored code from AppSettings into selectedCode, fills languages, attaches
 * LanguageAdapter and scrolls the list to the stored language. getView highlights the row whose
 * code matches selectedCode. Tapping a row saves that row's code and dismisses the dialog, while
 * the close button dismisses without saving.
 */
package app.language

import app.common.AppSettings
import app.common.Drawables
import app.common.FontCache
import app.common.Ids
import app.common.Layouts

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView

class LanguageDialog(private val context: Context) : Dialog(context), View.OnClickListener {
    /**
     * Reads the LanguageObj that getView put in the button's tag, so it relies on each bound
     * button having its tag set before it can be tapped; the dialog is dismissed right after
     * saving, so selectedCode is never refreshed here.
     */
    private val itemClickListener: View.OnClickListener = View.OnClickListener {
        val language = it.tag as LanguageObj
        AppSettings.saveLanguage(context, language.code)
        this@LanguageDialog.dismiss()
    }

    private lateinit var listView: ListView

    private lateinit var languages: ArrayList<LanguageObj>
    /**
     * Holds the saved code read in onCreate; both getView and selectCurrentLanguage compare
     * against it, so it must be set before the adapter is attached.
     */
    private var selectedCode = ""
    private lateinit var adapter: LanguageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.languageDialog)

        // Replaces the default dialog window background with a transparent one, so only what the
        // layout draws is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        selectedCode = AppSettings.getLanguage(context)
        listView = findViewById(Ids.languageList)

        findViewById<ImageButton>(Ids.btnClose).setOnClickListener(this)

        // Order matters: languages and adapter are lateinit, so the list must be filled before the
        // adapter is built, and the adapter attached before a position is selected.
        populateLanguages()
        setupAdapter()
        selectCurrentLanguage()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            Ids.btnClose -> {
                dismiss()
            }
        }
    }

    /**
     * Builds the list in display order; the first field is the code saved to and matched against
     * AppSettings, the second is the button label.
     */
    private fun populateLanguages() {
        languages = arrayListOf()
        languages.apply {
            add(LanguageObj("ar", "Arabic (العربية)"))
            add(LanguageObj("bn", "Bengali (বাংলা)"))
            add(LanguageObj("cns", "Chinese - Simplified (简体中文)"))
            add(LanguageObj("cnt", "Chinese - Traditional (繁体中文)"))
            add(LanguageObj("cs", "Czech (Čeština)"))
            add(LanguageObj("da", "Danish (Dansk)"))
            add(LanguageObj("nl", "Dutch (Nederlands)"))
            add(LanguageObj("en", "English"))
            add(LanguageObj("fi", "Finnish (Suomi)"))
            add(LanguageObj("fr", "French (Français)"))
            add(LanguageObj("de", "German (Deutsch)"))
            add(LanguageObj("gr", "Greek (Ελληνικά)"))
            add(LanguageObj("he", "Hebrew (\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea)"))
            add(LanguageObj("hi", "Hindi (हिन्दी)"))
            add(LanguageObj("hu", "Hungarian (Magyar)"))
            add(LanguageObj("id", "Indonesian (Bahasa Indonesia)"))
            add(LanguageObj("it", "Italian (Italiano)"))
            add(LanguageObj("ja", "Japanese (日本語)"))
            add(LanguageObj("ko", "Korean (한국어)"))
            add(LanguageObj("ms", "Malay (Bahasa Melayu)"))
            add(LanguageObj("nb", "Norwegian (Norsk)"))
            add(LanguageObj("po", "Polish (Polski)"))
            add(LanguageObj("pt", "Portuguese (Português)"))
            add(LanguageObj("ro", "Romanian (Română)"))
            add(LanguageObj("ru", "Russian (Русский)"))
            add(LanguageObj("es", "Spanish (Español)"))
            add(LanguageObj("sv", "Swedish (Svenska)"))
            add(LanguageObj("th", "Thai (ไทย)"))
            add(LanguageObj("tr", "Turkish (Türk)"))
            add(LanguageObj("uk", "Ukrainian (українська мова)"))
            add(LanguageObj("vi", "Vietnamese (Ti\u1ebfng Vi\u1ec7t)"))
        }
    }

    private fun setupAdapter() {
        try {
            adapter = LanguageAdapter(context, Layouts.languageItem, languages)
            listView.adapter = adapter
        } catch (ignored: Exception) {
        }
    }

    /**
     * Scrolls the list to the first entry whose code equals selectedCode, e.g. a stored "fr" gives
     * position 9; if nothing matches, no position is set.
     */
    private fun selectCurrentLanguage() {
        try {
            for (i in 0 until languages.size) {
                if (languages[i].code == selectedCode) {
                    listView.setSelection(i)
                    break
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stored in each row's tag so a recycled row can reach its button without another
     * findViewById.
     */
    private class ContentViewHolder {
        var button: Button? = null
    }

    private inner class LanguageAdapter(
        context: Context,
        resourceId: Int,
        private val items: ArrayList<LanguageObj>
    ) : ArrayAdapter<LanguageObj>(context, resourceId, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            val holder: ContentViewHolder

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                val vi = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                v = vi.inflate(Layouts.languageItem, null)

                // Creates a ViewHolder and stores a reference to the button
                // we want to bind data to.
                holder = ContentViewHolder()
                holder.button = v.findViewById<Button>(Ids.languageButton)

                // Attached once per inflated row; since the listener reads the tag, it serves
                // whichever language the recycled row shows later.
                holder.button?.setOnClickListener(itemClickListener)
                v.tag = holder
            } else {
                v = convertView
                holder = v.tag as ContentViewHolder
            }

            val language = items[position]
            // Reassigned on every bind because a recycled row may still carry the previous
            // position's language.
            holder.button?.tag = language
            holder.button?.typeface = FontCache.instance.getTypeface("fonts/Dosis-Regular.ttf", context)
            holder.button?.text = language.name

            // Resetting to the normal background first clears a highlight left on a recycled row
            // before the matching row is marked selected.
            holder.button?.setBackgroundResource(Drawables.buttonNormal)
            if (language.code == selectedCode) {
                holder.button?.setBackgroundResource(Drawables.buttonSelected)
            }
            return v
        }
    }
}
