package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.ui.operations.OpenElementMetaFormOperation;

import org.jetbrains.annotations.NotNull;

/**
 * Action class for editing the metadata of a given element identified by a preview-id as {@link PreviewIdDescriptor}.
 */
public class EditMetaDataAction {

  /**
   * Perform edit action for all models.
   *
   * @param context          of the webedit process
   * @param descriptor descriptor of the element that shall be opened
   * @return {@code true} when a page reference or data provider has been changed, otherwise {@code false}
   */
  public static boolean perform(@NotNull BaseContext context, @NotNull PreviewIdDescriptor descriptor) {
    OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
    IDProvider element = descriptor.getElement();
    long revision = element.getRevision().getId();
    OpenElementMetaFormOperation dialog = operationAgent.getOperation(OpenElementMetaFormOperation.TYPE);
    dialog.setOpenEditable(true);
    dialog.perform(element);
    boolean changed = element.getRevision().getId() != revision;
    // The dialog opens for every element, but a change is only reported for page references and
    // data providers.
    return (element instanceof PageRef || element instanceof DataProvider) && changed;
  }
}
