// Stand-in for the host's API (not the module): a template set.
package de.galbevo.firstspirit.access.project;

public interface TemplateSet {
}
