/*
 * Resolves a component path to a descriptor and, when it points at a catalog, collects the
 * templates that catalog can hold into a map from uid to display name in the preview language. A
 * missing editor, or a descriptor that is not an IncompleteComponentPathDescriptor, is logged and
 * yields null. An index, or a failure while reading the catalog, yields a map holding only what
 * was collected so far, possibly empty. The templates come from the catalog's own uid list when it
 * has one, otherwise from the template store, filtered by the catalog's uid type.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.api.action.Utils;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.templatestore.LinkTemplate;
import de.galbevo.firstspirit.access.store.templatestore.SectionTemplate;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.access.store.templatestore.gom.lists.GomCatalog;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.client.access.editor.CatalogEditorValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Determine available templates for the target of a path to a {@link
 * de.galbevo.firstspirit.client.access.editor.lists.Catalog Catalog} component.
 */
public class GetAvailableTemplatesAction {
	/**
	 * Return a map <code>uid: display name</code> for all installed templates
	 * usable for a {@link de.galbevo.firstspirit.client.access.editor.lists.Catalog Catalog} component.
	 *
	 * @param context BaseContext
	 * @param previewIdDescriptor {@link PreviewIdDescriptor}
	 * @param componentPath {@link List} keys of an array component
	 * @return {@link Map} with uids as key and display names as value
	 */
	public static Map<String, String> perform(
			@NotNull final BaseContext context, @NotNull final PreviewIdDescriptor previewIdDescriptor,
			@NotNull final List<String> componentPath) {
		final DataProvider rootNode = Utils.getDataProvider(previewIdDescriptor.getElement());
		final Language language = previewIdDescriptor.getLanguage();
		// The path is resolved against the data provider of the previewed element, so the same
		// selectors work for a page reference and for the element it wraps.
		final ComponentPathDescriptor componentPathDescriptor = ComponentPathDescriptor.build(
				context, rootNode, componentPath, language);

		final Optional<GomFormElement> optEditor = componentPathDescriptor.getEditor();
		if (!optEditor.isPresent()) {
			TppLogger.logError(context, "No editor was found for component with path \""
					+ String.join("/", componentPath) + "\"!");
			return null;
		}

		// Only incomplete descriptors can point at an index or catalog as a whole; endpoint fields
		// and resolved records are rejected here.
		if (!(componentPathDescriptor instanceof IncompleteComponentPathDescriptor)) {
			TppLogger.logError(context, "This action can only be applied to Index or Catalog components!");
			return null;
		}

		final IncompleteComponentPathDescriptor incompletePathDescriptor =
				(IncompleteComponentPathDescriptor) componentPathDescriptor;

		final HashMap<String, String> availableTemplates = new HashMap<>();

		// For an index, or a component that is neither kind, nothing is added and the empty map is
		// returned.
		if (incompletePathDescriptor.getComponentType() == IncompleteComponentPathDescriptor.ComponentType.CATALOG) {
			final GomFormElement editor = optEditor.get();
			try {
				// The catalog definition is read from the editor's default value; if that value is
				// not a CatalogEditorValue, the ClassCastException is caught below and logged.
				final GomCatalog gomCatalog = ((CatalogEditorValue) editor.getDefaultValue()).getForm();
				final Set<String> templates = gomCatalog.templates();
				final StoreAgent storeAgent = context.requestSpecialist(StoreAgent.TYPE);

				// With no uids listed, the set is built from the store rather than from the
				// catalog.
				if (!templates.isEmpty()) {
					templates.forEach(uid -> {
						// A listed uid that no template has any more is skipped.
						final IDProvider template = storeAgent.getStore(Store.Type.TEMPLATESTORE)
								.getStoreElement(uid, gomCatalog.templatesUidType());
						if (template != null) {
							availableTemplates.put(uid, template.getDisplayName(language));
						}
					});
				} else if (gomCatalog.templatesUidType() == IDProvider.UidType.TEMPLATESTORE) {
					// The filter compares against the catalog's uid type, which in this branch is
					// TEMPLATESTORE, so only section templates with that uid type are kept.
					storeAgent
							.getStore(Store.Type.TEMPLATESTORE)
							.getChildren(SectionTemplate.class, true)
							.toList()
							.stream()
							.filter(template -> template.getUidType() == gomCatalog.templatesUidType())
							.forEach(template -> {
								availableTemplates.put(
										template.getUid(), template.getDisplayName(language));
							});
				} else {
					// Any other uid type takes every link template, with no uid-type filter.
					storeAgent
							.getStore(Store.Type.TEMPLATESTORE)
							.getChildren(LinkTemplate.class, true)
							.toList()
							.forEach(template -> {
								// Keys are uids, so a template whose uid repeats overwrites the
								// earlier entry.
								availableTemplates.put(
										template.getUid(), template.getDisplayName(language));
							});
				}
			} catch (final Exception e) {
				// The error is logged but not rethrown, so the caller still gets a non-null map.
				TppLogger.logError(context, e.getMessage(), e);
			}
		}
		return availableTemplates;
	}
}
