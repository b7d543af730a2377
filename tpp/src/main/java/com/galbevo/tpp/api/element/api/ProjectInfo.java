package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes a FirstSpirit project
 */
public interface ProjectInfo extends GsonSerializable {

    /**
     * Get a collection of all configured/enabled languages
     */
    @NotNull
    Collection<LanguageInfo> getLanguages();

    /**
     * Preview URL configured for the project's web editing.
     */
    @NotNull
    String getPreviewUrl();

}
