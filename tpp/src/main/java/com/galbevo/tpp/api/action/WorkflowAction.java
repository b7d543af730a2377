/*
 * Starts a workflow on, or advances through a transition, the element a PreviewIdDescriptor names,
 * then reports the state of the affected elements. Each public method first maps the descriptor's
 * element through WorkflowUtil.getWorkflowElement for the given WorkflowMode, and each ends by
 * wrapping WorkflowUtil.getStatusOfAffectedElements for that element and the descriptor's language
 * in a WorkflowActionResult. Starting and processing share one pattern: the WorkflowAgent returns
 * a process context, and if its activity is not yet processed, the action dialog lets the user
 * pick a follow-up transition, which is then carried out. A workflow or transition that cannot be
 * found is logged as a warning, not thrown, and the status is still returned.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.store.ElementDeletedException;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.LockException;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.workflow.WorkflowAgent;
import de.galbevo.firstspirit.workflow.WorkflowAgent.WorkflowProcessContext;
import de.galbevo.firstspirit.workflow.model.Transition;

import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Provides TPP interface for workflow actions.
 */
public class WorkflowAction
{
  /**
   * Starts the given workflow for the element of the given {@link PreviewIdDescriptor preview id descriptor} and
   * determines the affected nodes.
   */
  public static WorkflowActionResult workflowStart(@NotNull final BaseContext context, @NotNull final PreviewIdDescriptor descriptor,
                                                   @NotNull final WorkflowMode workflowMode, @NotNull final String workflowIdentifier)
      throws LockException, ElementDeletedException
  {
    // The workflow runs on the element WorkflowUtil.getWorkflowElement picks for this mode, and
    // the final status is computed for that same element.
    final IDProvider element = WorkflowUtil.getWorkflowElement(descriptor.getElement(), workflowMode);
    Language language = descriptor.getLanguage();

    // search workflow by UID first
    Workflow workflow = (Workflow) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.TEMPLATESTORE).getStoreElement(workflowIdentifier, Workflow.UID_TYPE);
    // The node-id fallback is tried only when the whole identifier is digits: "4711" is looked up
    // as UID, then as node id 4711, while "approval" is looked up only as UID.
    if (workflow == null && workflowIdentifier.matches("\\d+"))
    {
      // search workflow by node id
      workflow = (Workflow) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.TEMPLATESTORE).getStoreElement(Long.parseLong(workflowIdentifier));
    }

    if (workflow != null)
    {
      WorkflowProcessContext workflowProcessContext = context.requireSpecialist(WorkflowAgent.TYPE).startWorkflow(workflow, element);
      // When the started workflow's activity is not already processed, the user chooses the next
      // transition in the dialog; a null choice leaves the workflow where it is.
      if (!workflowProcessContext.isActivityProcessed())
      {
        Transition transition = workflowProcessContext.showActionDialog();
        if (transition != null)
        {
          workflowProcessContext.doTransition(transition);
        }
      }
    }
    else
    {
      // A missing workflow is only logged; the caller still gets the status of the affected
      // elements.
      TppLogger.logWarning(context, "Workflow '" + workflowIdentifier + "' not found");
    }

    return new WorkflowActionResult(WorkflowUtil.getStatusOfAffectedElements(element, context, language, workflowMode));
  }

  /**
   * Performs the given transition for the element of the given {@link PreviewIdDescriptor preview id descriptor} and
   * determines the affected nodes.
   */
  public static WorkflowActionResult workflowProcess(@NotNull BaseContext context, @NotNull PreviewIdDescriptor descriptor,
                                                     @NotNull WorkflowMode workflowMode, @NotNull String transitionIdentifier)
      throws LockException
  {
    final IDProvider element = WorkflowUtil.getWorkflowElement(descriptor.getElement(), workflowMode);

    final Task task = element.getTask();
    // An element without a task has no running workflow, so nothing is processed and only the
    // status is returned.
    if (task != null)
    {
      Workflow workflow = task.getWorkflow();

      // The first transition in model order whose UID equals the identifier wins.
      Optional<Transition> transition = getTransitions(workflow).filter(t -> t.getUid().equals(transitionIdentifier)).findFirst();
      // As with workflows, a digits-only identifier such as "12" is retried as a numeric
      // transition ID when no UID matched.
      if (!transition.isPresent() && transitionIdentifier.matches("\\d+"))
      {
        // search transition by ID
        final long transitionIdAsNumber = Long.parseLong(transitionIdentifier);
        transition = getTransitions(workflow).filter(t -> t.getID() == transitionIdAsNumber).findFirst();
      }

      if (transition.isPresent())
      {
        doTransition(context, task, transition.get());
      }
      else
      {
        TppLogger.logWarning(context, "Transition '" + transitionIdentifier + "' not found in workflow '" + workflow.getUid() + "' (ID=" + workflow.getId() + ')');
      }
    }

    Language language = descriptor.getLanguage();
    return new WorkflowActionResult(WorkflowUtil.getStatusOfAffectedElements(element, context, language, workflowMode));
  }

  /**
   * Processes the task with the chosen transition and, as in workflowStart, offers the action
   * dialog for a follow-up transition if the reached activity is not yet processed.
   */
  private static void doTransition(@NotNull BaseContext context, Task task, Transition transition) throws LockException
  {
    WorkflowProcessContext processContext = context.requireSpecialist(WorkflowAgent.TYPE).process(task, transition);
    if (!processContext.isActivityProcessed())
    {
      Transition targetTransition = processContext.showActionDialog();
      if (targetTransition != null)
      {
        processContext.doTransition(targetTransition);
      }
    }
  }

  private static Stream<Transition> getTransitions(@NotNull Workflow workflow)
  {
    // A new stream is built on each call because a stream can be consumed only once, which is why
    // workflowProcess calls this separately for the UID and the ID search.
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(workflow.getWorkflowModel().transitions(), Spliterator.ORDERED), false);
  }

  /**
   * Determines affected nodes for the given {@link PreviewIdDescriptor preview id descriptor}.
   */
  public static WorkflowActionResult getAffectedWorkflowElements(@NotNull BaseContext context, @NotNull PreviewIdDescriptor descriptor,
                                                                 @NotNull WorkflowMode workflowMode)
  {
    // Computes the status without starting or advancing any workflow.
    IDProvider element = WorkflowUtil.getWorkflowElement(descriptor.getElement(), workflowMode);
    Language language = descriptor.getLanguage();
    return new WorkflowActionResult(WorkflowUtil.getStatusOfAffectedElements(element, context, language, workflowMode));
  }
}
