// Stand-in for the host's API (not the module): a rich-text value.
package de.galbevo.firstspirit.access.editor.value;

public interface DomElement {
}
