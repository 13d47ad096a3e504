package app.language

/** A language the app offers: its saved code and the name its row shows. */
class LanguageObj(val code: String, val name: String)
