package app.locale

/**
 * The language Flutter last set (en_US, zh_Hant_TW or zh_Hans_CN); the web pages and the voice
 * dialog read it.
 */
object LanguageConfig {
    @Volatile
    var currentLanguage: String = "zh_Hant_TW"
}
