// Stand-in for the host's API (not the module): an input component of a form definition.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomFormElement {

    Object getDefaultValue();

    String label(String language);

    String name();

    boolean usesLanguages();
}
