// Stand-in for the host's API (not the module): a body of a page template.
package de.galbevo.firstspirit.access.store.templatestore;

public interface TemplateBody {
}
