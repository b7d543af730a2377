/*
 * Adds a new card to a catalog inside an element's form data through a form dialog. The component
 * path is resolved with ComponentPathDescriptor, and only a path ending on a catalog field,
 * resolved to an IncompleteComponentPathDescriptor of type CATALOG, leads to a change. The
 * dataset, or otherwise the element's page, stays locked while the dialog runs. The new card is
 * then appended and written back with NestedComponentMutation, and the locked element is saved and
 * unlocked.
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
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.access.store.templatestore.gom.lists.GomCatalog;
import de.galbevo.firstspirit.agency.FormsAgent;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.client.access.editor.CatalogEditorValue;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.forms.Form;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.ui.operations.ShowFormDialogOperation;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class CreateNestedSectionAction {


    public static boolean perform(final @NotNull BaseContext context, final @NotNull PreviewIdDescriptor descriptor, final @NotNull List<String> componentPath, final @NotNull String templateUid) throws LockException, ElementDeletedException {

        DataProvider element = Utils.getDataProvider(descriptor.getElement());
        final Language language = descriptor.getLanguage();

        // Datasets are locked and saved themselves. Any other element needs an enclosing page,
        // otherwise a NullPointerException naming the first path segment is thrown.
        IDProvider lockable = element instanceof Dataset ? element : Objects.requireNonNull(Utils.lookupPage(element), () -> "page not found for node " + componentPath.get(0));
        // A path such as ["sections"] gets "-1" appended by build, so a catalog value comes back
        // as an IncompleteComponentPathDescriptor.
        ComponentPathDescriptor result = ComponentPathDescriptor.build(context, element, componentPath, language);
        Optional<GomFormElement> optEditor = result.getEditor();
        if (!optEditor.isPresent()) {
            TppLogger.logError(context, "No editor was found for component with path \"" + String.join("/", componentPath)
                + "\"!");
            return false;
        }
        // Descriptors ending on a card, record or plain value are rejected here. Incomplete ones
        // of a type other than CATALOG return false without locking.
        if (!(result instanceof IncompleteComponentPathDescriptor)) {
            TppLogger.logError(context, "This action can only be applied to Index or Catalog components!");
            return false;
        }
        IncompleteComponentPathDescriptor pathDescriptor = (IncompleteComponentPathDescriptor)result;
        boolean changed = false;
        if (pathDescriptor.getComponentType() == IncompleteComponentPathDescriptor.ComponentType.CATALOG) {
            GomFormElement editor = optEditor.get();
            Catalog catalog = (Catalog)pathDescriptor.getComponent();
            // Locking sits outside the try, so a LockException reaches the caller and no unlock is
            // attempted.
            lockable.setLock(true);
            try {
                OperationAgent opAgent = context.requireSpecialist(OperationAgent.TYPE);
                ShowFormDialogOperation createSectionDialog =  opAgent.getOperation(ShowFormDialogOperation.TYPE);
                createSectionDialog.setContextElement(element);
                createSectionDialog.setDisabled(false);
                createSectionDialog.setModified(false);
                createSectionDialog.setOkText(TextResources.getResourceBundle(context).getString("fs-resource.tpp.permission.create_section"));
                createSectionDialog.setUiStyle(element.getStore().getType());
                createSectionDialog.setValidation(true);
                createSectionDialog.setMultiLanguage(false);
                createSectionDialog.setTitle(editor.label(language.getAbbreviation()));
                StoreAgent storeAgent = context.requestSpecialist(StoreAgent.TYPE);
                // The editor's default value supplies the catalog form, and its templatesUidType
                // tells the template store which kind of uid templateUid is.
                GomCatalog gomCatalog = ((CatalogEditorValue)editor.getDefaultValue()).getForm();
                Template template = (Template) storeAgent.getStore(Store.Type.TEMPLATESTORE).getStoreElement(templateUid, gomCatalog.templatesUidType());
                // Defaults and ruleset come from the chosen template, so the dialog opens with
                // that template's initial values and rules.
                createSectionDialog.setDefaults(template.getFormDefaults());
                createSectionDialog.setRuleset(template.getRulesetDefinition());
                FormsAgent formsAgent = context.requireSpecialist(FormsAgent.TYPE);
                Form form = formsAgent.getForm(template.getGomSource());
                // A null result leaves the element unchanged, and the method returns false.
                FormData newFormData = createSectionDialog.perform(form, Collections.singletonList(language));
                if (newFormData != null) {
                    // The card is appended at the end of the catalog, and the whole catalog is
                    // written back at componentPath. changed is set only after save succeeds.
                    catalog.add(catalog.create(template, newFormData));
                    element.setFormData(NestedComponentMutation.updateComponent(element.getFormData(), componentPath, catalog, language, context));
                    lockable.save();
                    changed = true;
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
        return changed;
    }
}
