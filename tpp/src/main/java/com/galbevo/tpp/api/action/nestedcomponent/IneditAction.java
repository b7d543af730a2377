package com.galbevo.tpp.api.action.nestedcomponent;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.api.action.EditAction;
import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.api.element.api.FormFieldInfo;
import com.galbevo.tpp.api.element.impl.FormFieldInfoImpl;

import de.galbevo.cxt.cc.plugin.form.ShowInlineFormOperation;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.editor.value.DomElement;
import de.galbevo.firstspirit.access.editor.value.Table;
import de.galbevo.firstspirit.access.editor.value.TargetReference;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomCheckbox;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomCombobox;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDataset;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDate;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDom;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomDomTable;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomList;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomNumber;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomRadiobutton;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomReference;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomText;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomTextarea;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomToggle;
import de.galbevo.firstspirit.agency.ElementValidationReportsException;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.client.EditorNode;
import de.galbevo.firstspirit.client.EditorNodeImpl;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.forms.FormField;

import java.awt.Rectangle;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Provides action to handle the common in-edit use cases. Addressable by
 * {@link ComponentPathDescriptor ComponentPathDescriptors}
 *
 * 1. Provide an in-edit dialog
 * 2. Store the changes to the in-edit dialog
 * 3. Retrieve fieldcomponent type for known supported field types
 */
public class IneditAction {

	/**
	 * Retrieve the FormFieldInfo for the {@link ComponentPathDescriptor} on
	 * the given {@link DataProvider}. This method also opens a {@link
	 * ShowInlineFormOperation} dialog to edit the components.
	 *
	 * @param context   Current SessionContext
	 * @param preview   PreviewIdDescriptor as token provider
	 * @param bounds    Previous size of the preview view
	 * @param selectors path to content component, each name corresponds to a
	 *                  hierarchy level of the content component tree
	 *
	 * @return FormFieldInfo for preview inline edit dialog
	 */
	public static FormFieldInfo perform(final BaseContext context,
										final PreviewIdDescriptor preview,
										final List<String> selectors,
										final Rectangle bounds) {
		// Meta data elements are not data providers and cannot be edited inline.
		if (!(preview.getElement() instanceof DataProvider)) {
			TppLogger.logError(context, "Inline editing is not supported for meta data.");
			return null;
		}

		final EditorNodePath path = new EditorNodePath((DataProvider) preview.getElement());
		final EditorNode node;
		// A single selector names a top level field directly; longer paths must resolve to an
		// endpoint, and the node is built from the path collected during resolution.
		if (selectors.size() > 1) {
			final ComponentPathDescriptor componentDescriptor = ComponentPathDescriptor.build(
					context, (DataProvider) preview.getElement(), selectors,
					preview.getLanguage(), path);
			if (componentDescriptor.isInvalid()) {
				return null;
			}
			if (!(componentDescriptor instanceof GenericComponentPathDescriptor)) {
				TppLogger.logError(context, "This action can only be applied to endpoint components!");
				return null;
			}
			node = EditorNodeImpl.from(path.getPath());
		} else {
			// With one selector this is the only element, selectors.get(0).
			node = EditorNodeImpl.on(selectors.get(selectors.size() - 1));
		}


		final ShowInlineFormOperation editInline =
				context.requireSpecialist(OperationAgent.TYPE).getOperation(ShowInlineFormOperation.TYPE);
		editInline.language(preview.getLanguage());
		editInline.displayLanguage(preview.getLanguage());
		editInline.dataProvider(path.getBaseElement());
		editInline.editorNode(node);
		editInline.bounds(bounds);

		final FormFieldInfo formFieldInfo;
		// An empty result means the dialog produced no data, and null is returned.
		final Optional<FormData> result = editInline.perform();
		// Resolved before the result check, so the path is built again even when the dialog
		// returns nothing.
		final FieldComponentType componentType = getFieldComponentType(context, preview, selectors);
		if (result.isPresent()) {
			final FormField formField = result.get()
					.get(preview.getLanguage(), selectors.get(selectors.size() - 1));
			// An empty value marks the field as not inline editable through the last
			// FormFieldInfoImpl argument.
			final Optional<String> value = getFormFieldValue(formField);

		  	formFieldInfo = new FormFieldInfoImpl(
		  	        formField.getName(),
                    componentType,
                    value.orElse(null),
                    !value.isPresent());
		} else {
			formFieldInfo = null;
		}
		return formFieldInfo;
	}

	/**
	 * Update a {@link de.galbevo.firstspirit.access.store.templatestore.gom.GomComponent} which
	 * is defined by the <b>selectors</b> on a {@link
	 * de.galbevo.firstspirit.access.store.pagestore.DataProvider}. Only endpoint
	 * components can be updated. If the stored value fails validation, the edit
	 * dialog is opened with the new value.
	 *
	 * @param context   Actual context
	 * @param preview   Tokens provider
	 * @param selectors path to content component, each name corresponds to a
	 *                  hierarchy level of the content component tree
	 * @param value     New value as row in a given component
	 *
	 * @return null if the component could not be updated, the new object
	 *         value otherwise
	 *
	 * @throws LockException if no lock could be acquired for the target element
	 *                       or super nodes
	 * @throws ElementDeletedException when the target node does not exist
	 */
	@SuppressWarnings("unchecked")
	public static Object updateComponent(
			final BaseContext context,
			final PreviewIdDescriptor preview,
			final List<String> selectors,
			final Object value) throws LockException, ElementDeletedException {
		if (!(preview.getElement() instanceof DataProvider)) {
			TppLogger.logError(context, "Inline editing is not supported for meta data.");
			return null;
		}

		final ComponentPathDescriptor componentDescriptor = ComponentPathDescriptor.build(
				context,
				(DataProvider) preview.getElement(),
				selectors,
				preview.getLanguage());

		if (componentDescriptor.isInvalid()) {
			return null;
		}

		Optional<GomFormElement> optEditor = componentDescriptor.getEditor();
		if (!optEditor.isPresent()) {
			TppLogger.logError(context, "No editor was found for component with path \""
					+ String.join("/", selectors) + "\"!");
			return null;
		}

		if (!(componentDescriptor instanceof GenericComponentPathDescriptor)) {
			TppLogger.logError(context, "This action can only be applied to endpoint components!");
			return null;
		}

		// determine if a section or a page is used for locking
		final IDProvider target = preview.getElement() instanceof PageRef ?
				((PageRef) preview.getElement()).getPage()
				: preview.getElement();
		// A section's grandparent is used as lock holder, the page owning the section through its
		// section container.
		final IDProvider lockable;
		if (target instanceof Page) {
			lockable = target;
		} else if (target instanceof Section) {
			// lock the page that owns the section
			lockable = target.getParent().getParent();
		} else {
			lockable = target;
		}

		boolean openEditDialog = false;
		try {
			// Locking precedes the mutation; if it fails, the finally block still tries to unlock
			// and logs any error.
			lockable.setLock(true);

			((DataProvider) target).setFormData(
					NestedComponentMutation.updateComponent(
							((DataProvider) target).getFormData(), selectors, value, preview.getLanguage(), context));

			// Saving the lock holder persists the form data set on the target.
			lockable.save();
		} catch (final ElementValidationReportsException validationEx) {
			// invalid values are handed over to the edit dialog
			openEditDialog = true;
		} catch (final LockException lockEx) {
			Utils.showErrorMessage(context, Utils.MessageResourcePath.INEDIT_ERROR_COMPONENT_LOCKING);
			TppLogger.logError(context, lockEx.getMessage(), lockEx);
			return null;
		} catch (final Exception e) {
			TppLogger.logError(context, e.getMessage(), e);
			return null;
		} finally {
            try {
            	lockable.setLock(false);
            } catch (final Exception e) {
                TppLogger.logError(context, e.getMessage(), e);
            }
        }

		// After a validation failure the value is not stored; the user corrects it in the dialog,
		// which receives it keyed by the last selector.
		if (openEditDialog) {
			// open the edit dialog
			final HashMap<String, Object> fieldMapping = new HashMap<>();
			fieldMapping.put(selectors.get(selectors.size() - 1), value);
			boolean success;
			// Nested paths open the dialog on the parent component, i.e. selectors without their
			// last entry.
			if (selectors.size() > 1) {
				success = EditNestedComponentAction.editNestedComponent(
						context, preview, selectors.subList(0, selectors.size() - 1), fieldMapping);
			} else {
				success = EditAction.perform(context, preview, fieldMapping);
			}
			if (!success) {
				return null;
			}
		}


		// return the stored value
		preview.getElement().refresh();
		// Rebuilding after refresh returns the value as actually stored, which may differ from the
		// input after dialog edits.
		return ((GenericComponentPathDescriptor) ComponentPathDescriptor.build(
				context, (DataProvider) preview.getElement(), selectors, preview.getLanguage())).getValue();
	}

	/**
	 * Provide the {@link FieldComponentType} for a single {@link GomFormElement}
	 * which is defined by the <b>selectors</b> on a {@link
	 * de.galbevo.firstspirit.access.store.pagestore.DataProvider}.
	 *
	 * @param context   Actual context
	 * @param preview   Contains parent objects for componentPath
	 * @param selectors path to content component, each name corresponds to a
	 *                  hierarchy level of the content component tree
	 *
	 * @return null when the path can't be resolved to an endpoint component, the entity
	 * 		   otherwise
	 */
	public static FieldComponentType getFieldComponentType(
			final BaseContext context, final PreviewIdDescriptor preview, final List<String> selectors) {
		if (!(preview.getElement() instanceof DataProvider)) {
			TppLogger.logError(context, "Inline editing is not supported for meta data.");
			return null;
		}

		final ComponentPathDescriptor componentDescriptor = ComponentPathDescriptor.build(
				context,
				(DataProvider) preview.getElement(),
				selectors,
				preview.getLanguage());

		if (componentDescriptor.isInvalid()) {
			return null;
		}

		Optional<GomFormElement> optEditor = componentDescriptor.getEditor();
		if (!optEditor.isPresent()) {
			TppLogger.logError(context, "No editor was found for component with path \""
					+ String.join("/", selectors) + "\"!");
			return null;
		}

		// Index, catalog and record paths are not reported as NOT_SUPPORTED but as null.
		if (!(componentDescriptor instanceof GenericComponentPathDescriptor)) {
			return null;
		}

		// target field component is returned
		final GomFormElement component = optEditor.get();
		// Order matters where classes are related: GomDomTable is tested before GomDom, and
		// GomTextarea before GomText.
		if (component instanceof GomTextarea) {
			return FieldComponentType.CMS_INPUT_TEXTAREA;
		} else if (component instanceof GomCheckbox) {
			return FieldComponentType.CMS_INPUT_CHECKBOX;
		} else if (component instanceof GomCombobox) {
			return FieldComponentType.CMS_INPUT_COMBOBOX;
		} else if (component instanceof GomDate) {
			return FieldComponentType.CMS_INPUT_DATE;
		} else if (component instanceof GomDomTable) {
			return FieldComponentType.CMS_INPUT_DOMTABLE;
		} else if (component instanceof GomDom) {
			return FieldComponentType.CMS_INPUT_DOM;
		} else if (component instanceof GomList) {
			return FieldComponentType.CMS_INPUT_LIST;
		} else if (component instanceof GomNumber) {
			return FieldComponentType.CMS_INPUT_NUMBER;
		} else if (component instanceof GomText) {
			return FieldComponentType.CMS_INPUT_TEXT;
		} else if (component instanceof GomRadiobutton) {
			return FieldComponentType.CMS_INPUT_RADIOBUTTON;
		} else if (component instanceof GomToggle) {
			return FieldComponentType.CMS_INPUT_TOGGLE;
		} else if (component instanceof GomDataset) {
			return FieldComponentType.FS_DATASET;
		} else if (component instanceof GomReference) {
			return FieldComponentType.FS_REFERENCE;
		} else {
			return FieldComponentType.NOT_SUPPORTED;
		}
	}

	/**
	 * Extracts the value from a given formfield depending on it's type.
	 * Some field types are not yet supported by inline editing and therefore return an empty optional.
	 *
	 * @param formField A firstspirit FormField to extract the value from.
	 */
	private static Optional<String> getFormFieldValue(FormField formField) {
		// Dates become ISO-8601 in UTC, e.g. 2020-01-02T03:04Z for that instant.
		if (formField.getType().isAssignableFrom(Date.class)) {
			// A date field that holds no value yields an empty optional.
			final Date date = (Date) formField.get();
			return Optional.ofNullable(date).map(d -> OffsetDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC).toString());
		} else if (!formField.getType().isAssignableFrom(Table.class)
		        && !formField.getType().isAssignableFrom(DomElement.class)
				&& !formField.getType().isAssignableFrom(TargetReference.class)) {
			// A null value yields an empty optional, not the string "null".
			return Optional.ofNullable(formField.get()).map(Objects::toString);
		} else {
			return Optional.empty();
		}
	}

}
