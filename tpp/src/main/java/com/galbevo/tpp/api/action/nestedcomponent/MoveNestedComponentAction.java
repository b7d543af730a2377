/*
 * Moves an index record or catalog card to a new position within its collection and stores the
 * result. perform rejects a null or empty selector list and otherwise delegates to
 * moveNestedComponent. That method resolves the path, locks the owning dataset or page, runs
 * doMove and saves, releasing the lock in a finally block. doMove reorders the live collection in
 * place and then writes it back into the form data at the parent path through
 * NestedComponentMutation.
 */
package com.galbevo.tpp.api.action.nestedcomponent;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.api.action.Utils;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.forms.FormData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides action to handle
 * {@link de.galbevo.firstspirit.access.store.templatestore.gom.GomIndex GomIndex} and
 * {@link de.galbevo.firstspirit.access.store.templatestore.gom.GomCatalog GomCatalog} components.
 */
public class MoveNestedComponentAction {
	/**
	 * Move a record or catalog card inside its parent Collection.
	 *
	 * @param context           BaseContext
	 * @param previewInfo       PreviewIdDescriptor
	 * @param componentSelector List of selectors
	 * @param toIndex           integer that defines new position
	 * @return true if the component was moved
	 */
	public static boolean perform(
			@NotNull final BaseContext context,
			@NotNull final PreviewIdDescriptor previewInfo,
			@Nullable final List<String> componentSelector,
			final int toIndex) throws LockException, ElementDeletedException {
		return componentSelector != null && !componentSelector.isEmpty()
					&& moveNestedComponent(context, previewInfo, componentSelector, toIndex);
	}


	/**
	 * Move a record or catalog card inside its parent Collection.
	 *
	 * @param context           BaseContext
	 * @param previewInfo       PreviewIdDescriptor
	 * @param componentSelector List of selectors
	 * @param toIndex           integer that defines new position
	 * @return true if the component was moved
	 */
	public static boolean moveNestedComponent(@NotNull final BaseContext context,
	 										  @NotNull final PreviewIdDescriptor previewInfo,
	 										  @NotNull final List<String> componentSelector,
	 											  final int toIndex) throws LockException, ElementDeletedException {
		final DataProvider rootNode = Utils.getDataProvider(previewInfo.getElement());
		final Language language = previewInfo.getLanguage();
		// A dataset is locked and saved itself; any other provider uses its page, and a missing
		// page throws a NullPointerException naming the first selector before any lock is taken.
		final IDProvider target = (rootNode instanceof Dataset)
				? rootNode
				: Objects.requireNonNull(Utils.lookupPage(rootNode), () ->
							"page not found for node " + componentSelector.get(0));

		final ComponentPathDescriptor descriptor = ComponentPathDescriptor.build(
				context, rootNode, componentSelector, language);
		if (descriptor.isInvalid()) {
			TppLogger.logError(context, descriptor.getValidationMessage() + " \""
					+ String.join("/", componentSelector) + "\"!");
			return false;
		}

		// The lock is taken outside the try, so a LockException here reaches the caller and no
		// unlock is attempted.
		target.setLock(true);
		try {
			// Only descriptors that resolved to a record or a card are moved; each passes its
			// owning collection to doMove.
			if (descriptor instanceof IndexRecordComponentPathDescriptor) {
				doMove(context, componentSelector, toIndex, rootNode, language,
						((IndexRecordComponentPathDescriptor) descriptor).getIndex());
				target.save();

				return true;
			} else if (descriptor instanceof CatalogCardComponentPathDescriptor) {
				doMove(context, componentSelector, toIndex, rootNode, language,
						((CatalogCardComponentPathDescriptor) descriptor).getCatalog());
				target.save();

				return true;
			}
		} catch (final Exception e) {
			// This also catches bad selectors from doMove and failed saves, turning them into
			// false.
			TppLogger.logError(context, e.getMessage(), e);
			return false;
		} finally {
			try {
				target.setLock(false);
			} catch (final Exception e) {
				TppLogger.logError(context, e.getMessage(), e);
			}
		}
		// Any other descriptor kind, such as an endpoint field, is left unchanged and reported as
		// not moved.
		return false;
	}

	private static <T> void doMove(
			@NotNull final BaseContext context,
			@NotNull final List<String> componentSelector,
			final int toIndex,
			final DataProvider rootNode,
			final Language language,
			final Collection<T> collection) throws LockException, ElementDeletedException {
		// A copy is needed because the collection is cleared before being refilled.
		final ArrayList<T> entries = new ArrayList<>(collection);
		// The last selector is the current position. For [A,B,C,D], selector "0" and toIndex 2,
		// removing yields [B,C,D] and inserting gives [B,C,A,D], so toIndex counts positions after
		// removal. A non-numeric selector or an out-of-range index throws, which the caller
		// catches.
		entries.add(toIndex, entries.remove(Integer.parseInt(componentSelector.get(componentSelector.size() - 1))));

		collection.clear();
		collection.addAll(entries);

		// Dropping the last selector addresses the collection itself, so the whole reordered
		// collection replaces the component at that path.
		final FormData updatedFormData = NestedComponentMutation.updateComponent(
				rootNode.getFormData(),
				componentSelector.subList(0, componentSelector.size() - 1),
				collection, language, context);
		rootNode.setFormData(updatedFormData);
	}
}
