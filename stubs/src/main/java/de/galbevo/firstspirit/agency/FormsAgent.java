// Stand-in for the host's API (not the module): the agent that gives form definitions.
package de.galbevo.firstspirit.agency;

import de.galbevo.firstspirit.forms.Form;

public interface FormsAgent {

    SpecialistType<FormsAgent> TYPE = new SpecialistType<>();

    Form getForm(String gomSource);
}
