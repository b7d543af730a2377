// Stand-in for the host's API (not the module): a table value.
package de.galbevo.firstspirit.access.editor.value;

public interface Table {
}
