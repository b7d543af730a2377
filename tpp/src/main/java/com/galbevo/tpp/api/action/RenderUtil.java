/*
 * Picks the template set for preview rendering: the project's web-edit template set when it has
 * one, else the first of its template sets; a project with none raises IllegalStateException.
 */
package com.galbevo.tpp.api.action;

import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.project.TemplateSet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class RenderUtil
{
    @NotNull
    static TemplateSet getTemplateSet(@NotNull final Project project)
    {
        final TemplateSet templateSet = project.getWebEditTemplateSet();
        if (templateSet != null)
        {
            return templateSet;
        }

        final List<TemplateSet> templateSets = project.getTemplateSets();
        if (templateSets.isEmpty())
        {
            throw new IllegalStateException("project '" + project.getName() + "' (id=" + project.getId() + ") has no template sets");
        }

        return templateSets.get(0);
    }
}
