/*
 * Builds a Gson-serializable snapshot of the workflow choices a user has for an element: the
 * workflows that may be started, the permitted transitions of a running task, and the project's
 * delete workflow when it applies. The static create method resolves the controlling element and
 * then ends in one of three branches: the element has an open task, the element is itself a
 * workflow, or neither. Each branch ends in the private constructor, which copies the lists it is
 * given. A workflow's visibility may depend on a script, which receives a VisibilityScriptContext
 * wrapping the caller's context and the input element.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.api.action.WorkflowMode;
import com.galbevo.tpp.api.action.WorkflowUtil;
import com.galbevo.tpp.api.element.api.IdProviderInfo;
import com.galbevo.tpp.api.element.api.StoreElementInfo;
import com.galbevo.tpp.api.element.api.TransitionInfo;
import com.galbevo.tpp.api.element.api.WorkflowInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.ClientScriptContext;
import de.galbevo.firstspirit.access.Connection;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.User;
import de.galbevo.firstspirit.access.UserService;
import de.galbevo.firstspirit.access.project.Group;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.StoreElement;
import de.galbevo.firstspirit.access.store.templatestore.TemplateStoreRoot;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.agency.SpecialistType;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.agency.TaskAgent;
import de.galbevo.firstspirit.agency.UserAgent;
import de.galbevo.firstspirit.workflow.model.Transition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple class for json access.
 */
public class WorkflowInfoImpl
        implements WorkflowInfo {

  /**
   * JSON "allowed" holds the workflows that may be started. It is filled only when the controlling
   * element has no task and is not itself a workflow.
   */
  @SerializedName ("allowed")
  private final List<IdProviderInfo> _allowedWorkflows;

  /**
   * JSON "current" holds the workflow of the element's open task; it is null in every other
   * branch.
   */
  @SerializedName ("current")
  private final StoreElementInfo _openWorkflow;

  /**
   * Holds only those transitions out of the task's current state that the task agent permits for
   * this user; the list is empty unless a task is open.
   */
  @SerializedName ("transitions")
  private final List<TransitionInfo> _allowedTransitions;

  /**
   * Set when the open workflow, the selected workflow or one of the startable workflows equals the
   * project's delete workflow.
   */
  @SerializedName ("deleteWorkflow")
  @Nullable
  private final IdProviderInfo _allowedDeleteWorkflow;

  /**
   * Describes the element that WorkflowUtil picks for the given mode; it is null only when
   * calculate is false.
   */
  @SerializedName ("workflowElement")
  private final StoreElementInfo _workflowElement;

  /**
   * The checks run in a fixed order: the calculate flag first, then an open task, then the element
   * being a workflow, then the scan of startable workflows. An open task therefore hides every
   * startable workflow, even one the user could otherwise start.
   */
  @NotNull
  public static WorkflowInfoImpl create(
          @NotNull final BaseContext context,
          @NotNull final IDProvider inputElement,
          @Nullable final Language language,
          final boolean calculate,
          @NotNull final WorkflowMode workflowMode) {
    // first check if we need to calculate anything
    if (!calculate) {
      // Returning early here means no controlling element is resolved and no specialist is
      // requested.
      return new WorkflowInfoImpl(Collections.emptyList(), null, Collections.emptyList(), null, null);
    }

    // get the element which controls the workflow
    final IDProvider element = WorkflowUtil.getWorkflowElement(inputElement, workflowMode);

    // Computed before the branches so that every later result carries the controlling element.
    final StoreElementInfo workflowElement = createWorkflowElementInfo(context, language, workflowMode, element);

    final Task task = element.getTask();
    // The user is resolved once and used both for the transition checks and for the workflow
    // permission checks below.
    final User user = context.requireSpecialist(UserAgent.TYPE).getUser();
    IdProviderInfo allowedDeleteWorkflow = null;

    if (task != null) {
      final Workflow workflow = task.getWorkflow();
      final StoreElementInfo openWorkflow = createWorkflowInfo(context, language, workflowMode, workflow);

      final List<TransitionInfo> allowedTransitions = new ArrayList<>();

      final TaskAgent taskAgent = context.requireSpecialist(TaskAgent.TYPE);

      // The candidates are the transitions leading out of the task's current model state. Each
      // candidate is kept only if the task agent allows it for this task, element and user.
      @SuppressWarnings ("ConstantConditions") final List<? extends Transition> transitions = task.getTaskState().getModelState().getTargetTransitions();
      for (final Transition transition : transitions) {
        if (taskAgent.isTransitionAllowed(task, element, transition, user)) {
          allowedTransitions.add(TransitionInfoImpl.create(language, transition));
        }
      }

      if (isDeleteWorkflow(context, workflow)) {
        allowedDeleteWorkflow = createWorkflowInfo(context, language, workflowMode, workflow);
      }
      return new WorkflowInfoImpl(Collections.emptyList(), openWorkflow, allowedTransitions, allowedDeleteWorkflow, workflowElement);
    }

    // A selected workflow without a task offers nothing to start and no transitions, so only a
    // matching delete workflow is reported.
    if (element instanceof Workflow) { // no workflow but is a workflow selected
      if (isDeleteWorkflow(context, (Workflow)element)) {
        allowedDeleteWorkflow = createWorkflowInfo(context, language, workflowMode, (Workflow)element);
      }
      return new WorkflowInfoImpl(Collections.emptyList(), null, Collections.emptyList(), allowedDeleteWorkflow, workflowElement);
    }

    // check all possible workflows to start
    final TemplateStoreRoot templateStore = (TemplateStoreRoot)context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.TEMPLATESTORE);

    final List<IdProviderInfo> allowedWorkflows = new ArrayList<>();
    // Every workflow that the template store's workflow folder returns for this getChildren call
    // is tested in turn.
    for (final Workflow workflow : templateStore.getWorkflows().getChildren(Workflow.class, true)) {
      if (workflow.getPermission().canSee()) {
        // Passing null asks whether the element allows workflows in general; otherwise the element
        // must allow this particular workflow.
        if (element.isWorkflowAllowed(null, user) || element.isWorkflowAllowed(workflow, user)) {
          // The && short-circuits, so the visibility script runs only for workflows that are
          // enabled for web editing.
          final boolean visible = workflow.isWebedit() && checkVisibilityScript(workflow, inputElement, context);
          if (visible) {
            allowedWorkflows.add(createWorkflowInfo(context, language, workflowMode, workflow));
            if (isDeleteWorkflow(context, workflow)) {
              allowedDeleteWorkflow = createWorkflowInfo(context, language, workflowMode, workflow);
            }
          }
        }
      }
    }

    return new WorkflowInfoImpl(allowedWorkflows, null, Collections.emptyList(), allowedDeleteWorkflow, workflowElement);
  }

  /**
   * Check the workflow view script.
   *
   * @param workflow workflow which has to be checked
   * @param inputElement element to be checked
   * @param context context to be used
   * @return true if the workflow should be visible
   */
  private static boolean checkVisibilityScript(final Workflow workflow, @NotNull final IDProvider inputElement, @NotNull final BaseContext context) {
    // Always-active workflows are shown without running their view script.
    if (workflow.isAlwaysActive()) {
      return true;
    }
    final Map<String, Object> params = new HashMap<>();
    // The script receives two parameters: "context", a wrapper giving script access to the
    // element, and "element", the input element itself.
    final VisibilityScriptContext visibilityScriptContext = new VisibilityScriptContext(context, inputElement);
    params.put("context", visibilityScriptContext);
    params.put("element", inputElement);
    try {
      final Object result = workflow.getViewScriptExecutable().execute(params);
      // Any non-Boolean result, including null, hides the workflow.
      if (!(result instanceof Boolean)) {
        return false;
      }
      return (Boolean)result;
    }
    catch (final RuntimeException ex) {
      context.logError("failure in workflow visibilty scipt: " + ex, ex);
      return false;
    }
  }

  /**
   * Compares the workflow with the project's delete workflow by equals; the project is obtained
   * through Utils.
   */
  private static boolean isDeleteWorkflow(@NotNull final BaseContext context, @NotNull final Workflow workflow) {
    final Project project = Utils.getProject(context);
    return workflow.equals(project.getDeleteWorkflow());
  }

  /**
   * Passes false both for children and for workflow calculation. The result type is
   * IdProviderInfo, which the code also stores in StoreElementInfo fields.
   */
  @NotNull
  private static IdProviderInfo createWorkflowInfo(@NotNull final BaseContext context, @Nullable final Language language, @NotNull final WorkflowMode workflowMode, final Workflow workflow) {
    final boolean createWithChildren = false;
    final boolean calculateWorkflows = false;
    return IdProviderInfoImpl.create(context, workflow, language, createWithChildren, calculateWorkflows, workflowMode);
  }

  /**
   * Does the same as createWorkflowInfo, but accepts any element instead of a workflow.
   */
  private static IdProviderInfo createWorkflowElementInfo(@NotNull final BaseContext context, @Nullable final Language language, @NotNull final WorkflowMode workflowMode, final IDProvider element) {
    final boolean createWithChildren = false;
    final boolean calculateWorkflows = false;
    return IdProviderInfoImpl.create(context, element, language, createWithChildren, calculateWorkflows, workflowMode);
  }

  private WorkflowInfoImpl(@NotNull final List<IdProviderInfo> allowedWorkflows,
                           @Nullable final StoreElementInfo openWorkflow,
                           @NotNull final List<TransitionInfo> allowedTransitions,
                           @Nullable final IdProviderInfo allowedDeleteWorkflow,
                           @Nullable final StoreElementInfo workflowElement) {
    // Both lists are copied, so later changes to the caller's lists do not reach this object; the
    // empty lists passed in become ArrayLists of their own.
    _allowedWorkflows = new ArrayList<>(allowedWorkflows);
    _openWorkflow = openWorkflow;
    _allowedTransitions = new ArrayList<>(allowedTransitions);
    _allowedDeleteWorkflow = allowedDeleteWorkflow;
    _workflowElement = workflowElement;
  }

  @Override
  @NotNull
  public Collection<IdProviderInfo> getAllowedWorkflows() {
    // Returns a read-only view of the internal list rather than a copy.
    return Collections.unmodifiableCollection(_allowedWorkflows);
  }

  @Override
  @Nullable
  public IdProviderInfo getAllowedDeleteWorkflow() {
    return _allowedDeleteWorkflow;
  }

  @Override
  @Nullable
  public StoreElementInfo getOpenWorkflow() {
    return _openWorkflow;
  }

  @Override
  @NotNull
  public Collection<TransitionInfo> getAllowedTransitions() {
    return Collections.unmodifiableCollection(_allowedTransitions);
  }

  /**
   * The ClientScriptContext handed to view scripts. It derives the user service, project and
   * connection from the element's store, and it passes logging and specialist lookups on to the
   * wrapped context.
   */
  private static class VisibilityScriptContext
          implements ClientScriptContext {

    private final BaseContext _context;
    private final IDProvider _element;
    private final Map<String, Object> _properties;

    VisibilityScriptContext(final BaseContext context, final IDProvider element) {
      _context = context;
      _element = element;
      // A ConcurrentHashMap rejects null keys and values, so setProperty with a null value throws
      // NullPointerException.
      _properties = new ConcurrentHashMap<>();
      // Stores the element in advance so that scripts can also read it through
      // getProperty("element").
      setProperty("element", _element);
    }

    @Override
    public User getUser() {
      return getConnection().getUser();
    }

    @Override
    public Group[] getUserGroups() {
      // Scans every group of the project and keeps those the current user belongs to; it returns
      // an empty array when there is no project.
      final List<Group> groups = new ArrayList<>();
      final Project project = getProject();
      if (project != null) {
        for (final Group group : project.getGroups()) {
          if (group.isMember(getUser())) {
            groups.add(group);
          }
        }
      }
      return groups.toArray(new Group[0]);
    }

    @Override
    public StoreElement getStoreElement() {
      return _element;
    }

    @Override
    public IDProvider getElement() {
      return _element;
    }

    @Override
    public UserService getUserService() {
      return _element.getStore().getUserService();
    }

    @Override
    public Project getProject() {
      return getUserService().getProject();
    }

    @Override
    public Connection getConnection() {
      return getUserService().getConnection();
    }

    @Override
    public Object getProperty(final String name) {
      return _properties.get(name);
    }

    @Override
    public void setProperty(final String name, final Object value) {
      _properties.put(name, value);
    }

    @Override
    public void removeProperty(final String name) {
      _properties.remove(name);
    }

    @Override
    public String[] getProperties() {
      // Returns a snapshot of the property names taken at the time of the call.
      return _properties.keySet().toArray(new String[0]);
    }

    @Override
    public void logDebug(final String message) {
      _context.logDebug(message);
    }

    @Override
    public void logInfo(final String message) {
      _context.logInfo(message);
    }

    @Override
    public void logWarning(final String message) {
      _context.logWarning(message);
    }

    @Override
    public void logError(final String message) {
      _context.logError(message);
    }

    @Override
    public void logError(final String message, final Throwable throwable) {
      _context.logError(message, throwable);
    }

    @Override
    public boolean is(final Env env) {
      // Reports no environment as active, whatever value is passed.
      return false;
    }

    @Override
    public <S> S requestSpecialist(final SpecialistType<S> specialistType) {
      return _context.requestSpecialist(specialistType);
    }

    @Override
    public <S> S requireSpecialist(final SpecialistType<S> specialistType) throws IllegalStateException {
      return _context.requireSpecialist(specialistType);
    }
  }

}
