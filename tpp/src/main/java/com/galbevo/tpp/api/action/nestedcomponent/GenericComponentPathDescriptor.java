package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;

/**
 * A component path descriptor as {@link ComponentPathDescriptor} that can be
 * resolved to a valid editor and a selector value.
 *
 * @see ComponentPathDescriptor
 */
public class GenericComponentPathDescriptor extends ComponentPathDescriptor {
	/**
	 * Holds the resolved field value; IneditAction.updateComponent returns it after the element
	 * has been saved and refreshed.
	 */
	Object value;

	GenericComponentPathDescriptor(GomFormElement editor, Object value) {
		// No form data is passed up; this descriptor carries only the editor and the resolved
		// value.
		super(null);
		this.editor = editor;
		this.value = value;
	}

	/**
	 * Return the internal, context bound value.
	 *
	 * @return the value for the selector path
	 */
	public Object getValue() {
		return value;
	}
}
