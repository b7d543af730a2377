/*
 * Opens the comparison dialog for an element that is a DataProvider and reports whether the
 * element's revision changed while the dialog was open.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.webedit.server.ComparisonDialogOperation;

import org.jetbrains.annotations.NotNull;

public class ShowComparisonDialogAction {
  
  public static boolean perform(@NotNull final BaseContext context, @NotNull final PreviewIdDescriptor descriptor) {
    final OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
    final ComparisonDialogOperation dialog =
        operationAgent.getOperation(ComparisonDialogOperation.TYPE);
    
    if (descriptor.getElement() instanceof DataProvider) {
      // The revision id is captured before the dialog, so the result is true only when the
      // element's revision id differs after perform returns.
      long revision = descriptor.getElement().getRevision().getId();
      dialog.perform((DataProvider) descriptor.getElement());
      return descriptor.getElement().getRevision().getId() != revision;
    } else {
      // Elements that are not data providers raise IllegalArgumentException instead of returning
      // false.
      throw new IllegalArgumentException("Unable to open comparison dialog. Element is not a DataProvider: " + descriptor.getElement());
    }
  }
}
