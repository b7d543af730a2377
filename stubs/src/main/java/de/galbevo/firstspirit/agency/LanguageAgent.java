// Stand-in for the host's API (not the module): the agent that gives project languages.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.access.Language;
import java.util.List;
import java.util.Map;

public interface LanguageAgent {

    SpecialistType<LanguageAgent> TYPE = new SpecialistType<>();

    List<Language> getLanguages();

    Language getMasterLanguage();

    Map<String, Language> getProjectLanguages(boolean withMetaLanguage);
}
