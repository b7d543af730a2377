// Stand-in for the host's API (not the module): a project.
package de.galbevo.firstspirit.access.project;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;

import java.util.List;

public interface Project {
    long getId();

    String getName();

    boolean checkPermissions();

    Language getMasterLanguage();

    Language getLanguage(String abbreviation);

    List<Language> getLanguages();

    List<Group> getGroups();

    Workflow getDeleteWorkflow();

    Resolution getOriginalResolution();

    Resolution getResolutionByName(String name);

    List<TemplateSet> getTemplateSets();

    TemplateSet getWebEditTemplateSet();

    String getWebeditPreviewUrl();
}
