package com.galbevo.tpp.api.element.api;

import com.galbevo.tpp.api.element.impl.GsonSerializable;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes Language as returned by {@link de.galbevo.firstspirit.access.Language}
 */
public interface LanguageInfo extends GsonSerializable {

    /**
     * Abbreviation of FS Language: de, es, en, en_US
     */
    @NotNull
    String getLang();

    /**
     * Is this the master language of the project.
     */
    boolean isMaster();

    /**
     * Locale of the language as text, taken from its Locale's toString, e.g. "en_US".
     */
    @NotNull
    String getLocale();

}
