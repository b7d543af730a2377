/*
 * Edits one nested component addressed by a component path and stores the result. The path is
 * resolved with ComponentPathDescriptor. An index record is loaded as a dataset and handed to
 * EditAction. A catalog card is edited in a form dialog while the dataset or the element's page is
 * locked, then written back with NestedComponentMutation. An optional field mapping presets field
 * values before the dialog opens, and every other outcome returns false.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.api.action.EditAction;
import com.galbevo.tpp.api.action.Utils;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.agency.FormsAgent;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.forms.Form;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.ui.operations.ShowFormDialogOperation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditNestedComponentAction {

    public static boolean perform(final @NotNull BaseContext context, final @NotNull PreviewIdDescriptor descriptor, final @Nullable List<String> componentPath) throws LockException, ElementDeletedException {
        // A null or empty path edits nothing and returns false.
        if (componentPath != null && !componentPath.isEmpty()) {
            return editNestedComponent(context, descriptor, componentPath);
        }
        return false;
    }

    public static boolean editNestedComponent(final @NotNull BaseContext context, final @NotNull PreviewIdDescriptor descriptor, final @NotNull List<String> componentPath) throws LockException, ElementDeletedException {
        // Same as the four-argument variant, but without preset field values.
        return editNestedComponent(context, descriptor, componentPath, null);
    }

    public static boolean editNestedComponent(final @NotNull BaseContext context, final @NotNull PreviewIdDescriptor descriptor, final @NotNull List<String> componentPath, Map<String, Object> fieldMapping) throws LockException, ElementDeletedException {
        DataProvider element = Utils.getDataProvider(descriptor.getElement());
        final Language language = descriptor.getLanguage();

        // Datasets are locked themselves. Other elements need an enclosing page or a
        // NullPointerException is thrown, even when the path leads to an index record that is
        // never locked here.
        IDProvider lockable = element instanceof Dataset ? element : Objects.requireNonNull(Utils.lookupPage(element), () -> "page not found for node " + componentPath.get(0));
        ComponentPathDescriptor result = ComponentPathDescriptor.build(context, element, componentPath, language);
        if (result.isInvalid()) {
            TppLogger.logError(context, result.getValidationMessage() + " \"" + String.join("/", componentPath)
                    + "\"!");
            return false;
        }

        // A record is edited as its own dataset. The dataset is loaded by identifier and passed to
        // EditAction with the field mapping, and no lock is taken in this method.
        if (result instanceof IndexRecordComponentPathDescriptor) {
            IndexRecordComponentPathDescriptor indexResult = (IndexRecordComponentPathDescriptor) result;
            Dataset dataset = indexResult.getDataAccessSession(context).getData(indexResult.getRecord().getIdentifier());
            return EditAction.perform(context, new PreviewIdDescriptor(dataset, language, null), fieldMapping);
        }
        if (result instanceof CatalogCardComponentPathDescriptor) {
            // This cannot throw, because isInvalid has already rejected descriptors without an
            // editor.
            GomFormElement editor = result.getEditorNonNull();
            // Locking outside the try lets a LockException reach the caller without an unlock.
            lockable.setLock(true);
            try {
                OperationAgent opAgent = context.requireSpecialist(OperationAgent.TYPE);
                ShowFormDialogOperation editCatalogDialog =  opAgent.getOperation(ShowFormDialogOperation.TYPE);
                editCatalogDialog.setContextElement(element);
                editCatalogDialog.setDisabled(false);
                editCatalogDialog.setModified(false);
                editCatalogDialog.setOkText("Save");
                editCatalogDialog.setUiStyle(element.getStore().getType());

                // A card's form data is its item, so a mapping such as {"title": "New"} writes
                // that value into the card's title field before the dialog opens. An unknown field
                // name throws, and the catch below logs it and returns false.
                if (fieldMapping != null) {
                    // We override the current form data with the given fields
                    FormData overriddenFormData = result.getFormData();
                    fieldMapping.forEach((field, value) -> {
                      overriddenFormData.get(language, field).set(value);
                    });
                    editCatalogDialog.setFormData(overriddenFormData);
                }
                else {
                    // Use the current form data
                    editCatalogDialog.setFormData(result.getFormData());
                }

                editCatalogDialog.setValidation(true);
                editCatalogDialog.setMultiLanguage(false);
                editCatalogDialog.setTitle(editor.label(language.getAbbreviation()));
                // Defaults, ruleset and form all come from the card's own template, so the dialog
                // shows the fields of that card type.
                Template template = ((CatalogCardComponentPathDescriptor) result).getCard().getTemplate();
                editCatalogDialog.setDefaults(template.getFormDefaults());
                editCatalogDialog.setRuleset(template.getRulesetDefinition());
                // Only the given language is shown for editing, since multi-language mode is off
                // and perform gets a one-language list.
                editCatalogDialog.setPreselectedLanguage(language);
                FormsAgent formsAgent = context.requireSpecialist(FormsAgent.TYPE);
                Form form = formsAgent.getForm(template.getGomSource());
                FormData newFormData = editCatalogDialog.perform(form, Collections.singletonList(language));
                // A null result leaves the element unchanged. Otherwise the new data replaces the
                // card that componentPath's trailing index names, and the locked element is saved
                // before true is returned.
                if (newFormData != null) {
                    element.setFormData(NestedComponentMutation.updateComponent(element.getFormData(), componentPath, newFormData, language, context));
                    lockable.save();
                    return true;
                }
            } catch (Exception e) {
                TppLogger.logError(context, e.getMessage(), e);
            } finally {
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
