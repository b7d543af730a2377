// Stand-in for the host's API (not the module): a text input.
package de.galbevo.firstspirit.access.store.templatestore.gom;

public interface GomText extends GomFormElement {
}
