package com.galbevo.tpp.api.action.nestedcomponent;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.templatestore.gom.GomFormElement;
import de.galbevo.firstspirit.client.access.editor.lists.Index;
import de.galbevo.firstspirit.client.plugin.dataaccess.DataAccessSession;
import de.galbevo.firstspirit.forms.FormData;

/**
 * Specialized version of {@link ComponentPathDescriptor} for paths that are resolved to an
 * {@link Index} / {@link Index.Record}.
 *
 * @see ComponentPathDescriptor
 */
public class IndexRecordComponentPathDescriptor extends ComponentPathDescriptor {
	/**
	 * The record and its index are kept together so a move can reorder the index that holds the
	 * record.
	 */
	private final Index.Record record;
	private final Index index;

	IndexRecordComponentPathDescriptor(
			final Index index, final Index.Record record, final GomFormElement editor, final FormData formData) {
		super(formData);
		this.index = index;
		this.record = record;
		this.editor = editor;
	}

	/**
	 * Return the internal, context bound record.
	 *
	 * @return the record for the selector path
	 */
	Index.Record getRecord() {
		return record;
	}

	/**
	 * Get a {@link DataAccessSession} for this descriptor's index.
	 *
	 * @param context BaseContext
	 * @return {@link DataAccessSession}
	 */
	DataAccessSession<Dataset> getDataAccessSession(final BaseContext context) {
		// A new session is created on each call; nothing is cached here.
		return index.createSession(context);
	}

	/**
	 * Return the internal, context bound index.
	 *
	 * @return the index for the selector path
	 */
	Index getIndex() {
		return index;
	}
}
