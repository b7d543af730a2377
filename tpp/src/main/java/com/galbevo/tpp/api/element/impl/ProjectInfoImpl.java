/*
 * Describes a project for the client: its languages and its preview URL. create asks the
 * LanguageAgent specialist from the context for the project languages, wraps each one in a
 * LanguageInfoImpl, and reads the preview URL from the project found through Utils.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.api.element.api.LanguageInfo;
import com.galbevo.tpp.api.element.api.ProjectInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.agency.LanguageAgent;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ProjectInfoImpl implements ProjectInfo {

    @SerializedName("languages")
    private final Collection<LanguageInfo> _languages;

    @SerializedName("previewUrl")
    private final String _previewUrl;

    @NotNull
    public static ProjectInfo create(@NotNull BaseContext context) {
        // Only the values of the returned language map are kept, in the map's iteration order,
        // each wrapped as a LanguageInfoImpl.
        final List<LanguageInfo> languages = context.requireSpecialist(LanguageAgent.TYPE).getProjectLanguages(false).values()
                .stream().map(LanguageInfoImpl::new)
                .collect(Collectors.toList());
        final Project project = Utils.getProject(context);
        return new ProjectInfoImpl(languages, project.getWebeditPreviewUrl());
    }

    /**
     * Public constructor that stores both values as given, without checks.
     */
    public ProjectInfoImpl(Collection<LanguageInfo> languages, String previewUrl) {
        _languages = languages;
        _previewUrl = previewUrl;
    }

    @Override
    @NotNull
    public Collection<LanguageInfo> getLanguages() {
        return _languages;
    }

    @Override
    @NotNull
    public String getPreviewUrl() {
        return _previewUrl;
    }
}
