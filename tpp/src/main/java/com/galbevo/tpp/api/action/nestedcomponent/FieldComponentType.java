package com.galbevo.tpp.api.action.nestedcomponent;

/**
 * Machine readable identifiers for field types.
 *
 * <p>These identifiers can be retrieved via the action
 * {@link IneditAction#getFieldComponentType(de.galbevo.firstspirit.access.BaseContext,
 * com.galbevo.tpp.api.PreviewIdDescriptor, java.util.List)}.</p>
 */
public enum FieldComponentType {
	/**
	 * Each constant maps to one form element class in IneditAction.getFieldComponentType; adding a
	 * constant there needs a matching instanceof branch.
	 */
	CMS_INPUT_TEXT, CMS_INPUT_TEXTAREA, CMS_INPUT_CHECKBOX, CMS_INPUT_COMBOBOX, CMS_INPUT_DATE, CMS_INPUT_DOMTABLE,
	CMS_INPUT_DOM, CMS_INPUT_LIST, CMS_INPUT_NUMBER, CMS_INPUT_RADIOBUTTON, CMS_INPUT_TOGGLE, FS_DATASET, FS_REFERENCE,

	/** targets to input components, not supported for in-edit */
	NOT_SUPPORTED
}
