/*
 * Captures a Language's abbreviation, master flag and locale text once at construction, so the
 * serialized object holds only strings and a boolean.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.element.api.LanguageInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.Language;

import org.jetbrains.annotations.NotNull;

class LanguageInfoImpl implements LanguageInfo {

    @SerializedName("lang")
    private final String _lang;

    @SerializedName("master")
    private final boolean _master;

    @SerializedName("locale")
    private final String _locale;

    /**
     * ProjectInfoImpl creates one of these for each project language through this constructor.
     */
    public LanguageInfoImpl(@NotNull Language language) {
        _lang = language.getAbbreviation();
        _master = language.isMasterLanguage();
        // The locale is kept as the text its toString returns.
        _locale = language.getLocale().toString();
    }

    /**
     * Abbreviation of FS Language: de, es, en, en_US
     */
    @Override
    @NotNull
    public String getLang() {
        return _lang;
    }

    /**
     * Is this the master language of the project.
     */
    @Override
    public boolean isMaster() {
        return _master;
    }

    @Override
    @NotNull
    public String getLocale() {
        return _locale;
    }
}
