package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;
import de.galbevo.firstspirit.client.access.editor.lists.Index;

/**
 * <p>Be aware that certain nodes are only direct references from a {@link de.galbevo.firstspirit.access.store.templatestore
 * .gom.GomIndex} or {@link de.galbevo.firstspirit.access.store.templatestore.gom.GomCatalog}. These nodes can't be
 * resolved in this type of descriptor.</p>
 *
 * <p>The descriptor only points to an {@link Index}, {@link Catalog} or {@link Index.Record} / {@link Catalog.Card}.</p>
 *
 * @see ComponentPathDescriptor
 */

public class IncompleteComponentPathDescriptor extends ComponentPathDescriptor {
	Object component;

	/**
	 * Only these two list kinds are recognised; anything else yields a null type.
	 */
	enum ComponentType{
		INDEX, CATALOG;
	}

	IncompleteComponentPathDescriptor(GomFormElement editor, Object component) {
		// No form data; the descriptor stops at the list or entry itself.
		super(null);
		this.editor = editor;
		this.component = component;
	}

	Object getComponent(){
		return component;
	}

	/**
	 * @return the type of the referenced component, or null if it is neither an index nor a catalog
	 */
	ComponentType getComponentType(){
		if(component instanceof Index){
			return ComponentType.INDEX;
		}else if(component instanceof Catalog){
			return ComponentType.CATALOG;
		}else{
			return null;
		}
	}
}
