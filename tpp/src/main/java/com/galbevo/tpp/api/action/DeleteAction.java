/*
 * Deletes the element behind a preview id, either directly or after the user confirms in a yes/no
 * dialog, and returns whether the deletion succeeded. Elements that other elements still reference
 * are refused. A section is removed by locking its page, deleting the section and saving the page,
 * while any other element is locked and deleted itself. Both cases share one lock, remove and
 * unlock routine that releases the lock in a finally block. Error dialogs appear only on the
 * confirmation path, and the plain perform path only logs.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.resources.TextResources;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.ui.operations.RequestOperation;

import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class DeleteAction {

    /**
     * Asks if the given node may really be deleted.
     * @param context context with access to FS-Core
     * @param descriptor target node
     * @return success
     */
    public static boolean requestConfirmation(final BaseContext context, final PreviewIdDescriptor descriptor) {
        // Short-circuits, so nothing is deleted unless the user answers yes. This path also turns
        // on error dialogs.
        return confirmDeletion(context) && perform(context, descriptor, true);
    }

    private static boolean confirmDeletion(BaseContext context) {
        final OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
        final RequestOperation requestOperation = operationAgent.getOperation(RequestOperation.TYPE);
        final RequestOperation.Answer yesAnswer = requestOperation.addYes();
        requestOperation.addNo(); // no answer just for context
        final ResourceBundle resourceBundle = TextResources.getResourceBundle(context);
        final RequestOperation.Answer actualAnswer = requestOperation.perform(resourceBundle.getString("fs-resource.tpp.actions.delete.confirmation.requestMessage"));
        // Only the exact answer object returned by addYes counts as consent. No, or any other
        // result of the dialog, yields false.
        return yesAnswer.equals(actualAnswer);
    }

    /**
     * Deletes an element (usually a section or a dataset) inside page's body or a dataset inside a content element.
     * @param context context with access to FS-Core
     * @param descriptor target node
     * @return success
     */
    public static boolean perform(final BaseContext context, final PreviewIdDescriptor descriptor) {
        // The public overload passes false for showErrorMessages, so failures are logged but never
        // shown to the user.
        return perform(context, descriptor, false);
    }

    private static boolean perform(final BaseContext context, final PreviewIdDescriptor descriptor, final boolean showErrorMessages) {
        final IDProvider element = descriptor.getElement();

        // Element cannot be deleted if it has incoming references / is currently referenced by another elements
        if (element.hasIncomingReferences()) {
            // The warning is always logged, while the dialog depends on the flag.
            TppLogger.logWarning(context, "Cannot delete node due to incoming references! " + logInfo(element));
            if (showErrorMessages) {
                Utils.showErrorMessage(context, Utils.MessageResourcePath.DELETE_ERROR_HAS_INCOMING_REFERENCES);
            }
            return false;
        }

        final boolean success;
        if (element instanceof Section) {
            success = removeSection(context, showErrorMessages, element);
        } else {
            success = removeElement(context, showErrorMessages, element);
        }
        return success;
    }

    private static boolean removeSection(final BaseContext context, final boolean showErrorMessages, final IDProvider section) {
        // A section is deleted through its page, so a section whose page cannot be found cannot be
        // deleted at all.
        final Page page = Utils.lookupPage(section);
        if (page == null) {
            if (showErrorMessages) {
                Utils.showErrorMessage(context, Utils.MessageResourcePath.DELETE_ERROR_RELATED_PAGE_NOT_FOUND);
            }
            TppLogger.logWarning(context, "Cannot find page for section: " + logInfo(section));
            return false;
        }

        // Runs while the page is already locked. The section is deleted and then the page is saved
        // so the removal is stored. Lock and runtime errors are logged and turned into false
        // instead of escaping.
        final Supplier<Boolean> pageAwareRemoval = () -> {
            try {
                section.delete();
                page.save();
            } catch (LockException | RuntimeException e) {
                // Don't fail on an exception in the remove operation
                TppLogger.logWarning(context, "Failed to delete section: " + logInfo(section) + " - " + e.getMessage());
                return false;
            }
            return true;
        };
        // The lock target here is the page, not the section.
        return removeElement(context, showErrorMessages, page, pageAwareRemoval);
    }

    private static boolean removeElement(final BaseContext context, final boolean showErrorMessages, final IDProvider lockable) {
        // Deletes the locked element itself. Failures are caught the same way as in the section
        // case.
        final Supplier<Boolean> defaultRemoval = () -> {
            try {
                lockable.delete();
            } catch (LockException | RuntimeException e) {
                // Don't fail on an exception in the remove operation
                TppLogger.logWarning(context, "Failed to delete element: " + logInfo(lockable) + " - " + e.getMessage());
                return false;
            }
            return true;
        };
        return removeElement(context, showErrorMessages, lockable, defaultRemoval);
    }

    /**
     * Sets the lock, runs the removal and always tries to unlock. A LockException from locking
     * yields false. An ElementDeletedException counts as success, because the node is already
     * gone. A failed unlock overrides the result with false, even after a successful removal.
     */
    private static boolean removeElement(final BaseContext context, final boolean showErrorMessages, final IDProvider lockable, final Supplier<Boolean> removal) {
        boolean success = false;
        try {
            // Lock the element (the parent page for sections) before deleting
            lockable.setLock(true);
            success = removal.get();
        } catch (LockException e) {
            TppLogger.logWarning(context, "Cannot lock node! " + logInfo(lockable) + " - " + e.getMessage());
            if (showErrorMessages) {
                Utils.showErrorMessage(context, Utils.MessageResourcePath.DELETE_ERROR_NODE_UNLOCKABLE);
            }

        } catch (ElementDeletedException e) {
            TppLogger.logInfo(context, "Node was already deleted! " + logInfo(lockable));
            success = true;

        } finally {
            // Release lock
            if (lockable.isLocked()) {
                try {
                    lockable.setLock(false);
                } catch (LockException | ElementDeletedException e) {
                    TppLogger.logWarning(context, "Failed to unlock element: " + logInfo(lockable));
                    success = false;
                }
            }
        }
        return success;
    }

    @NotNull
    private static String logInfo(final IDProvider element) {
        // Only the project and element id are logged, which is enough to find the node again.
        return "Project: " + element.getProject() + ", element ID: " + element.getId();
    }
}
