// Stand-in for the host's API (not the module): the web client's UI settings.
package de.galbevo.firstspirit.webedit;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.agency.SpecialistType;

public interface WebeditUiAgent {

    SpecialistType<WebeditUiAgent> TYPE = new SpecialistType<>();

    Language getDisplayLanguage();
}
