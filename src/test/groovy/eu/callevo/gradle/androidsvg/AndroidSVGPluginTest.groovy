/*
 * Exercises the plugin end to end by running a real gradle build and checking the files it leaves
 * behind. writeProject lays out a fresh temporary root with an app folder and SVG files in a
 * sibling svg folder. Each test calls run, which writes app/build.gradle and starts an external
 * gradle process. The test then checks the exit code, the console output and the PNGs found
 * through pngs and size.
 */
package eu.callevo.gradle.androidsvg

import com.google.common.io.Files
import groovy.io.FileType
import javax.imageio.ImageIO
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Applies the plugin by its id in a project written to a temporary folder, runs the installed
 * gradle there and reads back the PNGs it made.
 */
class AndroidSVGPluginTest {
    /**
     * Each test gets a new root that is deleted afterwards, so PNGs from one test never show up in
     * another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder()
    File app

    @Before
    void writeProject() {
        app = tmp.newFolder('app')
        // The default-density test renders these without setting source, so the plugin finds them
        // in the sibling svg folder by default.
        svg('svg', 'wide', 20, 10)
        svg('svg', 'tall', 8, 12)
    }

    void svg(String dir, String name, int width, int height) {
        new File(tmp.root, dir).mkdirs()
        // The red rect fills the declared width and height, so at factor 1 the PNG's pixel size
        // equals those attributes.
        new File(tmp.root, "$dir/${name}.svg").text = "<svg xmlns='http://www.w3.org/2000/svg' width='$width' height='$height'><rect width='$width' height='$height' fill='red'/></svg>"
    }

    /** Runs gradle with the given task on app/build.gradle, which applies the plugin and then holds settings; gives [exit code, output]. */
    List run(String task, String settings = '') {
        // The jar or class folders holding the plugin and Guava become the build script classpath,
        // so the spawned build loads the code under test without publishing it.
        def classpath = [AndroidSVGPlugin, Files].collect { "'${new File(it.protectionDomain.codeSource.location.toURI()).path}'" }.join(', ')
        new File(app, 'build.gradle').text = "buildscript { dependencies { classpath files($classpath) } }\napply plugin: 'eu.callevo.gradle.androidsvg'\n$settings"
        // Merging stderr into stdout lets tests find gradle's failure messages in the returned
        // output.
        def process = new ProcessBuilder('gradle', '--no-daemon', task).directory(app).redirectErrorStream(true).start()
        // The whole output is read before waitFor, so a full pipe cannot stall the child process.
        String output = process.inputStream.text
        [process.waitFor(), output]
    }

    List pngs() {
        def found = []
        // Entries look like "drawable-hdpi/wide.png" and are made plain Strings so list equality
        // with String literals holds.
        app.eachFileRecurse(FileType.FILES) { if (it.name.endsWith('.png')) found << "${it.parentFile.name}/${it.name}".toString() }
        found.sort()
    }

    List size(String density, String name) {
        def image = ImageIO.read(new File(app, "src/main/res/drawable-$density/${name}.png"))
        [image.width, image.height]
    }

    @Test
    void renderSvgRendersEveryDefaultDensity() {
        assert run('renderSvg')[0] == 0
        // The keys are in alphabetical order, matching the sorted pngs() list. For example, wide
        // at hdpi gives 20 × 1.5 = 30 by 10 × 1.5 = 15.
        def factors = [hdpi: 1.5, mdpi: 1, xhdpi: 2, xxhdpi: 3]
        assert pngs() == factors.keySet().collectMany { ["drawable-$it/tall.png", "drawable-$it/wide.png"]*.toString() }
        factors.each { density, factor ->
            assert size(density, 'wide') == [20 * factor, 10 * factor]
            assert size(density, 'tall') == [8 * factor, 12 * factor]
        }
    }

    @Test
    void svgBlockSetsDensitiesScaleAndSource() {
        svg('art', 'icon', 10, 10)
        // The expected sizes are 10 × 0.75 × 2 = 15 for ldpi and 10 × 4 × 2 = 80 for xxxhdpi.
        // Because source points at ../art, wide and tall are not rendered.
        assert run('renderSvg', "svg { densities = ['ldpi', 'xxxhdpi']; scale = 2; source = '../art' }")[0] == 0
        assert pngs() == ['drawable-ldpi/icon.png', 'drawable-xxxhdpi/icon.png']
        assert size('ldpi', 'icon') == [15, 15]
        assert size('xxxhdpi', 'icon') == [80, 80]
    }

    @Test
    void densityTaskRendersItsDensityAlone() {
        assert run('renderHdpiSvg')[0] == 0
        assert pngs() == ['drawable-hdpi/tall.png', 'drawable-hdpi/wide.png']
        assert size('hdpi', 'wide') == [30, 15]
    }

    @Test
    void tasksListsTheSvgGroupAndRendersNothing() {
        def (exit, output) = run('tasks')
        assert exit == 0
        // The pattern expects five task lines named render…Svg directly under the "SVG tasks"
        // heading.
        assert output =~ /(?s)SVG tasks\n-+\n(render\w*Svg\n){5}/
        assert pngs().empty
    }

    @Test
    void failedConversionFailsTheBuild() {
        new File(tmp.root, 'svg/bad.svg').text = '<svg broken'
        def (exit, output) = run('renderMdpiSvg')
        assert exit != 0
        assert output.contains('error executing convert')
    }

    @Test
    void outputFolderThatCannotBeMadeFailsTheBuild() {
        new File(app, 'src/main').mkdirs()
        // A plain file at res blocks creating the drawable folders inside it.
        new File(app, 'src/main/res').text = ''
        def (exit, output) = run('renderMdpiSvg')
        assert exit != 0
        assert output.contains('could not create output directory')
    }
}
