// Stand-in for the host's API (not the module): a node inside an element's form.
package de.galbevo.firstspirit.client;

public interface EditorNode {
}
