package eu.callevo.gradle.androidsvg

/**
 * Holds global plugin settings.
 */
class PluginSettingsExtension {
    // densities: Generate Android resources for the specified screen densities.
    List<String> densities = ["mdpi", "hdpi", "xhdpi", "xxhdpi"]
    // scale: Scale factor, defaults to 1.0.
    def scale = 1.0
    // source: Location of the SVG source files, '../svg' by default.
    def source = "../svg"
}
