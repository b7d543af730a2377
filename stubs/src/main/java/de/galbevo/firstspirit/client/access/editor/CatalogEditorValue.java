// Stand-in for the host's API (not the module): default value of a catalog field.
package de.galbevo.firstspirit.client.access.editor;

import de.galbevo.firstspirit.access.store.templatestore.gom.lists.GomCatalog;

public interface CatalogEditorValue {

    GomCatalog getForm();
}
