// Stand-in for the host (not the module): a project language.
package standin;

import de.galbevo.firstspirit.access.Language;

import java.util.Locale;

public final class Lang implements Language {
    private final String abbreviation;
    private final Locale locale;
    private final boolean master;

    public Lang(String abbreviation, Locale locale, boolean master) {
        this.abbreviation = abbreviation;
        this.locale = locale;
        this.master = master;
    }

    @Override public String getAbbreviation() { return abbreviation; }
    @Override public Locale getLocale() { return locale; }
    @Override public boolean isMasterLanguage() { return master; }
    @Override public String toString() { return abbreviation; }
}
