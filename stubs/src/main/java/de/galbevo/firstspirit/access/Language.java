// Stand-in for the host's API (not the module): a project language.
package de.galbevo.firstspirit.access;

import java.util.Locale;

public interface Language {
    String getAbbreviation();

    Locale getLocale();

    boolean isMasterLanguage();
}
