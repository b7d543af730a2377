package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.contentstore.Content2;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.server.reference.ContentReferenceEntry;
import de.galbevo.firstspirit.ui.operations.OpenElementDataFormOperation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EditAction {

    /**
     * Trigger dialog to edit data of the selected element
     *
     * @param context      Context
     * @param descriptor   Element to edit
     */
    public static boolean perform(@NotNull final BaseContext context, @NotNull final PreviewIdDescriptor descriptor) {
        // No field overrides; the dialog opens with the element's stored data.
        return perform(context, descriptor, null);
    }

    /**
     * Trigger dialog to edit data of the selected element
     *
     * @param context      Context
     * @param descriptor   Element to edit
     * @param fieldMapping Form data field mappings, {@code null} to ignore
     * @return {@code true} if successful
     */
    public static boolean perform(@NotNull final BaseContext context, @NotNull final PreviewIdDescriptor descriptor, final Map<String, Object> fieldMapping) {
        final OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
        final Language language = descriptor.getLanguage();
        IDProvider element = descriptor.getElement();
        if (element instanceof PageRef) {
            // A page reference is edited through its page, because only the page holds the form
            // data.
            element = ((PageRef) element).getPage();
        }

        if (!(element instanceof DataProvider)) {
            // Elements without form data cannot be edited; false means nothing changed.
            return false;
        }

        // remember revision of the element
        final long revision = element.getRevision().getId();

        // gather outgoing references so we can check them afterwards
        final ReferenceEntry[] references = element.getOutgoingReferences();
        final Map<ContentReferenceEntry, Long> datasetRevisionIDs = new HashMap<>();
        for (final ReferenceEntry reference : references) {
            // Only references to Content2 datasets are tracked, since those datasets can be edited
            // from the same form.
            if (reference instanceof ContentReferenceEntry && reference.getReferencedElement() instanceof Content2) {
                ContentReferenceEntry contentReference = (ContentReferenceEntry) reference;
                datasetRevisionIDs.put(contentReference, getDatasetRevisionId(contentReference));
            }
        }

        final OpenElementDataFormOperation dialog = operationAgent.getOperation(OpenElementDataFormOperation.TYPE);
        dialog.setOpenEditable(true);
        dialog.setLanguage(language);
        if (fieldMapping != null) {
            final FormData overriddenFormData = ((DataProvider) element).getFormData();
            // The overrides are written into a form data copy for the chosen language and passed
            // to the dialog as prefilled values.
            fieldMapping.forEach((field, value) -> overriddenFormData.get(language, field).set(value));
            dialog.setFormData(overriddenFormData);
        }
        dialog.perform((DataProvider) element);

        // check if it was this element
        final boolean changed = element.getRevision().getId() != revision;
        if (changed) {
            return true;
        }

        // maybe it was just a referenced element
        for (final Map.Entry<ContentReferenceEntry, Long> entry : datasetRevisionIDs.entrySet()) {
            // Example: a dataset stored at revision 10 that reads 11 after the dialog means a
            // referenced dataset was edited, so true is returned.
            if (getDatasetRevisionId(entry.getKey()) != entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    private static long getDatasetRevisionId(final ContentReferenceEntry contentReference) {
        final Content2 contentElement = (Content2) contentReference.getReferencedElement();
        return contentElement.getDataset(contentReference.getReferencedObject()).getRevision().getId();
    }
}
