package config

/** The build's flavour: this build is the release one, not the preview one. */
object BuildEnv {
    fun isPreview() = false
}
