// Stand-in for the host's API (not the module): the values of a form.
package de.galbevo.firstspirit.forms;

import de.galbevo.firstspirit.access.Language;

public interface FormData {

    FormField get(Language language, String name);

    Form getForm();
}
