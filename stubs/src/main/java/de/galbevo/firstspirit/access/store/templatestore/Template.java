// Stand-in for the host's API (not the module): a template with its form.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.forms.FormData;

public interface Template extends IDProvider {

    FormData getFormDefaults();

    String getGomSource();

    String getRulesetDefinition();
}
