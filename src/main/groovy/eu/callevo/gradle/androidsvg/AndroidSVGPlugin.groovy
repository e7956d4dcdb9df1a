/*
 * Registers an "svg" settings extension and, once the build script has been evaluated, creates one
 * ResolutionTask per configured density plus a renderSvg task over those, then files every task
 * whose name contains "Svg" under the SVG group.
 */
package eu.callevo.gradle.androidsvg

import org.gradle.api.Plugin
import org.gradle.api.Project

class AndroidSVGPlugin implements Plugin<Project>
{
    def TASK_GROUP = "SVG"

    @Override
    void apply(Project project)
    {
        project.extensions.create("svg", PluginSettingsExtension)

        // Densities are read here because the build script's svg block is only filled in after
        // evaluation.
        project.afterEvaluate {
            project.svg.densities.each { density ->
                project.task(type: ResolutionTask, "render${density.capitalize()}Svg") {
                    resolution(density)
                }
            }

            project.task('renderSvg') {
                doLast {
                    project.svg.densities.each { res ->
                        project.tasks.getByName("render${res.capitalize()}Svg").execute()
                    }
                }
            }

            project.tasks.each {
                // This also matches tasks from other plugins whose names contain "Svg".
                if (it.name.contains("Svg")) {
                    it.group = TASK_GROUP
                }
            }
        }
    }
}
