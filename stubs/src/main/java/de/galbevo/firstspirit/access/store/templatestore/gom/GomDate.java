// Stand-in for the host's API (not the module): a date input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomDate extends GomFormElement {
}
