/*
 * Gathers the R ids of views, layouts and drawables into small objects, so code and tests in app
 * packages share them.
 */
package app.common

import com.ixtebex.malayforkid.R

object Ids {
    val languageList = R.id.languageList
    val btnClose = R.id.btnClose
    val languageButton = R.id.languageButton
}

object Layouts {
    val languageDialog = R.layout.dialog_language
    val languageItem = R.layout.item_language
}

object Drawables {
    val buttonNormal = R.drawable.button_normal
    val buttonSelected = R.drawable.button_selected
}
