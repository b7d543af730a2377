/*
 * Removes one card from a catalog in an element's form data, optionally after asking the user a
 * yes/no question. The path must resolve to a CatalogCardComponentPathDescriptor with an editor.
 * The card is removed from its catalog, and the catalog is written back at the path minus its
 * trailing index. The dataset, or otherwise the element's page, is locked during the change and
 * then saved.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.resources.TextResources;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.ui.operations.RequestOperation;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DeleteNestedSectionAction {


    /**
     * Resource bundle key of the question text shown when confirmation is requested.
     */
    private static final String CONFIRMATION_LABEL_KEY = "fs-resource.tpp.actions.delete.confirmation.requestMessage";


    /**
     * Deletes a nested section (catalog card)
     * @param context the context
     * @param descriptor the element and language the path refers to
     * @param componentPath path to the catalog card
     * @param showConfirmationDialog whether the user has to confirm the deletion
     * @return True if section was deleted
     */
    public static boolean perform(final @NotNull BaseContext context, final @NotNull PreviewIdDescriptor descriptor, final @NotNull List<String> componentPath, final boolean showConfirmationDialog) throws LockException, ElementDeletedException {

        DataProvider element = Utils.getDataProvider(descriptor.getElement());
        final Language language = descriptor.getLanguage();

        // Datasets are locked themselves. Other elements need an enclosing page, or a
        // NullPointerException is thrown.
        IDProvider lockable = element instanceof Dataset ? element : Objects.requireNonNull(Utils.lookupPage(element), () -> "page not found for node " + componentPath.get(0));
        ComponentPathDescriptor result = ComponentPathDescriptor.build(context, element, componentPath, language);
        // A path like ["sections", "2"] ends on a number, so no "-1" is appended and build returns
        // the card descriptor. Invalid paths and paths without an editor are logged and rejected.
        if (result.isInvalid()) {
            TppLogger.logError(context, result.getValidationMessage() + " \"" + String.join("/", componentPath)
                + "\"!");
            return false;
        }
        // Valid descriptors of any other kind return false without locking.
        if (result instanceof CatalogCardComponentPathDescriptor) {
            CatalogCardComponentPathDescriptor catalogResult = (CatalogCardComponentPathDescriptor) result;
            Catalog catalog = catalogResult.getCatalog();
            // setLock is outside the try, so a LockException reaches the caller.
            lockable.setLock(true);
            try {
                OperationAgent opAgent = context.requireSpecialist(OperationAgent.TYPE);
                RequestOperation confirmationDialog = opAgent.getOperation(RequestOperation.TYPE);
                confirmationDialog.setKind(RequestOperation.Kind.QUESTION);
                RequestOperation.Answer yes = confirmationDialog.addYes();
                confirmationDialog.addNo();
                String confirmLabel = TextResources.getResourceBundle(context).getString(CONFIRMATION_LABEL_KEY);
                // With showConfirmationDialog false, the dialog is built but never shown.
                // Otherwise only the Yes answer deletes the card.
                if (!showConfirmationDialog || confirmationDialog.perform(confirmLabel).equals(yes)) {
                    catalog.remove(catalogResult.getCard());
                    // Dropping the last segment turns ["sections", "2"] into ["sections"], so the
                    // updated catalog replaces the whole catalog field.
                    element.setFormData(NestedComponentMutation.updateComponent(element.getFormData(), componentPath.subList(0,componentPath.size()-1), catalog, descriptor.getLanguage(), context));
                    lockable.save();
                    return true;
                }
            } catch (Exception e) {
                TppLogger.logError(context, e.getMessage(), e);
            } finally {
                // The unlock always runs, and its own failure is only logged.
                try {
                    lockable.setLock(false);
                } catch (Exception e) {
                    TppLogger.logError(context, e.getMessage(), e);
                }
            }
        }
        return false;
    }

}
