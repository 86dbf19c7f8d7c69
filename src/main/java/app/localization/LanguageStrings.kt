package app.localization

/**
 * Texts the native side shows, by language (en_US, zh_Hans_CN, zh_Hant_TW) and key.
 */
object LanguageStrings {
    val translations: Map<String, Map<String, String>> = mapOf(
        "en_US" to mapOf("start_speak" to "Please start speaking"),
        "zh_Hans_CN" to mapOf("start_speak" to "请开始说话"),
        "zh_Hant_TW" to mapOf("start_speak" to "請開始說話"),
    )
}
