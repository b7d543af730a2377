/*
 * Starts a delete workflow on a page and returns the resulting status of the affected elements.
 * The workflow is chosen from the deleteWorkflow argument, first as a template store uid and then,
 * if it is all digits, as a numeric id. When no name is given, the project's default delete
 * workflow is used. Elements that are not pages, or a missing workflow, produce a logged warning
 * and an empty result instead of an exception.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.workflow.WorkflowAgent;
import de.galbevo.firstspirit.workflow.model.Transition;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartDeleteWorkflowAction {
  
  public static WorkflowActionResult perform(
      @NotNull final BaseContext context,
      @NotNull final PreviewIdDescriptor descriptor,
      @Nullable final String deleteWorkflow,
      @NotNull final WorkflowMode workflowMode) throws LockException, ElementDeletedException {
    
    final IDProvider element = descriptor.getElement();
    final Language language = descriptor.getLanguage();
    
    if (element instanceof Page) {
      final Page page = (Page) element;
      Workflow workflow = null;
      
      if (deleteWorkflow != null) {
        final Store templateStore =
            context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.TEMPLATESTORE);
        
        // Try to lookup Delete UID
        workflow = (Workflow) templateStore.getStoreElement(deleteWorkflow, Workflow.UID_TYPE);
        // Try to lookup ID (if string contains numeric only!)
        if (workflow == null && deleteWorkflow.matches("\\d+")) {
          // The digits check keeps parseLong from seeing letters; for example "4711" is tried as
          // uid "4711" first and only then as id 4711. A digit string beyond the long range would
          // still throw NumberFormatException.
          workflow = (Workflow) templateStore.getStoreElement(Long.parseLong(deleteWorkflow));
        }
      } else {
        // With no name given, the project's delete workflow is used; if the project defines none,
        // workflow stays null and the warning below is logged.
        workflow = Utils.getProject(context).getDeleteWorkflow();
      }
      
      if (workflow != null) {
        final WorkflowAgent workflowAgent = context.requireSpecialist(WorkflowAgent.TYPE);
        final WorkflowAgent.WorkflowProcessContext processContext = workflowAgent.startWorkflow(workflow, page);
        
        // If starting the workflow did not already process its first activity, the user picks a
        // transition in the action dialog and that transition is executed.
        if (!processContext.isActivityProcessed()) {
          final Transition transition = processContext.showActionDialog();
          processContext.doTransition(transition);
        }
        
        // The status is gathered after the workflow has run, so it reflects any deletion the
        // workflow performed.
        return new WorkflowActionResult(WorkflowUtil.getStatusOfAffectedElements(page, context, language, workflowMode));
        
      } else {
        TppLogger.logWarning(context,
            "Neither a project delete workflow nor a dedicated tpp delete workflow is specified.");
      }
    } else {
      TppLogger.logWarning(context,
          "Cannot use Delete-Workflow on elements other than pages. Try to delete this element (" +
              element.getId() + ") of type " + element.getElementType() + " directly.");
    }
    // Reached for non-page elements and when no workflow could be found.
    return new WorkflowActionResult(Collections.emptyList());
  }

}
