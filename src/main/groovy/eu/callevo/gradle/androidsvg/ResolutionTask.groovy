/*
 * Converts every SVG in the configured source directory into a PNG for one Android density by
 * running the external convert command once per file. Setting the resolution does the setup: it
 * picks the input files and the drawable output directory, creates that directory, and records one
 * input/output pair per file in inOuts. The task action then walks those pairs and builds a
 * convert command line for each, so the resolution must be set before the task runs.
 */
package eu.callevo.gradle.androidsvg

import com.google.common.io.Files
import org.gradle.api.DefaultTask
import org.gradle.api.file.FileTree
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.TaskExecutionException
import org.gradle.api.tasks.incremental.IncrementalTaskInputs

public class ResolutionTask extends DefaultTask {
    /**
     * Density multipliers relative to mdpi, keyed by the resolution name that also forms the
     * drawable folder suffix.
     */
    static final factors = ['ldpi': 0.75,
        'mdpi': 1.00,
        'tvdpi': 1.33,
        'hdpi': 1.50,
        'xhdpi': 2.00,
        'xxhdpi': 3.00,
        'xxxhdpi': 4.00]

    /**
     * Each entry is a two-element list [svg file, png file], filled by setResolution and read in
     * order by execute.
     */
    def inOuts = []

    @InputFiles FileTree inputFiles
    @OutputDirectory File outputDir
    @Input private String resolution

    void setResolution(String resolution) {
        this.resolution = resolution

        inputFiles = project.fileTree(dir: project.svg.source, includes: ['*.svg'])
        outputDir = project.file("src/main/res/drawable-${resolution}")

        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                throw new TaskExecutionException(this, new Throwable("could not create output directory ${outputDir.absolutePath}"))
            }
        }

        inputFiles.each { inputFile ->
            String fileNameWithoutExtension = Files.getNameWithoutExtension(inputFile.absolutePath)
            // The PNG keeps the SVG's base name, so icon.svg becomes drawable-hdpi/icon.png.
            File outputFile = new File(outputDir, "${fileNameWithoutExtension}.png")
            inOuts.add([inputFile, outputFile])
        }
    }

    String getResolution() { return resolution }

    List<String> convertArgumentsForFile(File inputFile, File outputFile) {
        def result = []

        result.addAll('-background', 'transparent')
        // resize percentage: configured scale times the density factor of this resolution
        def totalFactor = project.svg.scale * factors[resolution] * 100
        // With a scale of 1 and hdpi, 1 × 1.50 × 100 gives a resize of 150.00%.
        result.addAll('-resize', "${totalFactor}%")
        result.add(inputFile.absolutePath)
        result.add(outputFile.absolutePath)

        return result
    }

    @TaskAction
    void execute(IncrementalTaskInputs inputs) {
        inOuts.each { convertDefinition ->
            def command = ['convert']
            command.addAll convertArgumentsForFile(convertDefinition[0], convertDefinition[1])

            def result = project.exec { commandLine command; ignoreExitValue true }

            if (result.exitValue > 0) {
                throw new TaskExecutionException(this, new Throwable("error executing ${command.join(' ')}"))
            }
        }
    }
}
