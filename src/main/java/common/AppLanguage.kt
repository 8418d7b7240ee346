package common

/** The app's languages; DEFAULT follows the system. */
enum class AppLanguage(val tag: String?) {
    ZH("zh"),
    EN("en"),
    DEFAULT(null)
}
