// Stand-in for the host (not the module): the language agent.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.agency.LanguageAgent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Languages implements LanguageAgent {
    private final Proj project;

    Languages(Proj project) { this.project = project; }

    @Override public List<Language> getLanguages() { return project.getLanguages(); }
    @Override public Language getMasterLanguage() { return project.getMasterLanguage(); }

    @Override public Map<String, Language> getProjectLanguages(boolean withMetaLanguage) {
        Map<String, Language> result = new LinkedHashMap<>();
        for (Language language : project.getLanguages()) result.put(language.getAbbreviation(), language);
        return result;
    }
}
