package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.client.access.editor.lists.Index;
import de.galbevo.firstspirit.client.plugin.dataaccess.DataAccessSession;
import de.galbevo.firstspirit.forms.FormData;

import java.util.List;

/**
 * Updates the value of a field, part of a Form or a CatalogField
 * This replaces the following approach
 * <pre>
 * {@code
 * e.g. formData.get(language, "attributes").get("icon").set(value.getValue());
 * }
 * </pre>
 */
public class NestedComponentMutation {

    /**
     * updateComponent - this is an overloaded function
     * First parameter (form, catalog, whatever) determines which of the overloaded methods will be invoked
     * @param formData formData with the field `componentPath` to be set to `toSave`
     * @param componentPath A list of path elements. `["attributes", "teaser"]`
     * @param toSave The new value of `formData.get(<path>).getType() should still be valid with the new value
     * @return the updated formData
     */
    public static <T> FormData updateComponent(FormData formData, List<String> componentPath, T toSave, Language language, BaseContext context) throws LockException, ElementDeletedException {
        // An empty path with a FormData value replaces the whole form; with any other value it
        // falls through and get(0) throws IndexOutOfBoundsException.
        if (componentPath.isEmpty()) {
            if (toSave instanceof FormData) {
                return (FormData) toSave;
            }
        }
        // The first path element names a field of this form; the rest of the path is handed to the
        // catalog or index overload.
        String fieldName = componentPath.get(0);
        Object fieldValue = formData.get(language, fieldName).get();
        // Catalog and Index values are mutated in place by the overloads and then set back, so the
        // field sees the change.
        if (fieldValue instanceof Catalog) {
            Catalog catalog = updateComponent((Catalog) fieldValue, componentPath.subList(1, componentPath.size()), toSave, language, context);
            formData.get(language, fieldName).set(catalog);
        } else if (fieldValue instanceof Index) {
            final Index index = updateComponent((Index) fieldValue, componentPath.subList(1, componentPath.size()), toSave, language, context);
            formData.get(language, fieldName).set(index);
        } else {
            // Any other field type takes the value directly, even if path elements remain, so
            // extra elements after a plain field are ignored.
            formData.get(language, fieldName).set(toSave);
        }
        return formData;
    }

    /**
     * Overload for handling CatalogField sections
     * @param catalog the Catalog field which entry is to mutated
     * @param componentPath The second and following elements of the originally given path reference. `["teaser", "text"]`
     * @param toSave The new value of `catalog.toArray()[Integer.parseInt(componentPath.get(0))]`
     * @return the updated catalog
     */
    public static <T> Catalog updateComponent(Catalog catalog, List<String> componentPath, T toSave, Language language, BaseContext context) throws LockException, ElementDeletedException {
        // An empty path means the whole catalog is replaced; toSave must then be a Catalog or the
        // cast throws ClassCastException.
        if (componentPath.isEmpty()) {
            return (Catalog) toSave;
        }
        // The first element is a zero-based card index, e.g. "2" picks the third card; non-numeric
        // text throws NumberFormatException, out of range throws ArrayIndexOutOfBoundsException.
        Catalog.Card card = (Catalog.Card) catalog.toArray()[Integer.parseInt(componentPath.get(0))];
        List<String> catalogSubPath = componentPath.subList(1, componentPath.size());
        // update the form, recursive until we've followed the full path
        card.loadItem(updateComponent(card.getItem(), catalogSubPath, toSave, language, context));
        return catalog;
    }

    /**
     * Overload for handling Index fields
     * @param index the Index field which entry is to mutated
     * @param componentPath The second and following elements of the originally given path reference. `["teaser", "text"]`
     * @param toSave The new value of `index.toArray()[Integer.parseInt(componentPath.get(0))]`
     * @return the index
     */
    public static <T> Index updateComponent(Index index, List<String> componentPath, T toSave, Language language, BaseContext context) throws LockException, ElementDeletedException {
        // An empty path replaces the whole index; toSave must then be an Index.
        if (componentPath.isEmpty()) {
            return (Index) toSave;
        }
        // The first element is a zero-based record position; the record's dataset is loaded
        // through a session, locked, its form data rewritten and saved, while the index itself is
        // returned unchanged.
        Index.Record record = (Index.Record) index.toArray()[Integer.parseInt(componentPath.get(0))];
        final DataAccessSession<Dataset> dataAccessSession = index.createSession(context);
        final Dataset dataset = dataAccessSession.getData(record.getIdentifier());
        dataset.setLock(true);
        try {
            dataset.setFormData(updateComponent(dataset.getFormData(), componentPath.subList(1, componentPath.size()), toSave, language, context));
            dataset.save();
        } finally {
            dataset.setLock(false);
        }
        return index;
    }
}
