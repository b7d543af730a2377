/*
 * Routes a call, given as a map of named parameters, to one of several action helpers and returns
 * that helper's result converted to JSON. The public execute reads the context and the action name
 * and resolves an optional preview id into a descriptor once. evaluateAction then picks the helper
 * and reads any further parameters through the small getters at the end of the class. An Exception
 * thrown inside the try is turned into a JSON exception record with a localized title and message
 * instead of propagating; a missing context is thrown before that try.
 */
package com.galbevo.tpp.api;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.tpp.api.action.BookmarkUtil;
import com.galbevo.tpp.api.action.CreatePageAction;
import com.galbevo.tpp.api.action.CreatePreviewIdAction;
import com.galbevo.tpp.api.action.CreateSectionAction;
import com.galbevo.tpp.api.action.CropImage;
import com.galbevo.tpp.api.action.DeleteAction;
import com.galbevo.tpp.api.action.EditAction;
import com.galbevo.tpp.api.action.RenderAction;
import com.galbevo.tpp.api.action.StartDeleteWorkflowAction;
import com.galbevo.tpp.api.action.StatusAction;
import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.api.action.WorkflowAction;
import com.galbevo.tpp.api.action.WorkflowMode;
import com.galbevo.tpp.api.element.impl.ExceptionInfoImpl;
import com.galbevo.tpp.resources.TextResources;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.mediastore.Media;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.agency.PreviewIdDescriptor;
import de.galbevo.firstspirit.ui.operations.OperationSetupException;

import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PublicComponent(name = "TppApi")
public class TppApi implements Executable {

  static final String PARAM_CONTEXT = "context";
  static final String PARAM_ACTION = "action";
  static final String PARAM_WORKFLOW = "workflow";
  /**
   * Legacy keys are read alongside the current ones through getParameter, so callers may send
   * either name.
   */
  static final String LEGACY_PARAM_WORKFLOW_UID = "workflowUID";
  static final String PARAM_TRANSITION = "transition";
  static final String LEGACY_PARAM_TRANSITION_ID = "transitionId";

  public static final String PARAM_PREVIEW_ID = "previewId";
  public static final String PARAM_BODY = "body";
  public static final String PARAM_POSITION = "position";
  public static final String PARAM_POSITION_INDEX = "positionIndex";
  public static final String PARAM_TEMPLATE = "template";
  public static final String PARAM_PATH = "path";
  public static final String PARAM_LANGUAGE = "language";
  public static final String PARAM_UID = "uid";
  public static final String PARAM_SECTION_NAME = "sectionName";
  public static final String PARAM_RESOLUTION = "resolution";
  private static final String PARAM_ELEMENT_ID = "id";
  private static final String PARAM_ENTITY_ID = "entity";
  private static final String PARAM_ELEMENT_STORE_TYPE = "store";
  private static final String PARAM_WORKFLOW_MODE = "workflowMode";

  /**
   * Matched against the "action" parameter after upper-casing with Locale.ROOT, so
   * "render_start_node" selects RENDER_START_NODE.
   */
  enum Action {
    EDIT,
    DELETE,
    DELETE_WORKFLOW,
    RENDER,
    RENDER_START_NODE,
    STATUS,
    WORKFLOW_START,
    WORKFLOW_PROCESS,
    GET_AFFECTED_WORKFLOW_ELEMENTS,
    CREATE_PAGE,
    CREATE_CHILD_SECTION,
    CREATE_SIBLING_SECTION,
    FSID_TO_PREVIEW_ID,
    CROP_IMAGE,
    TOGGLE_BOOKMARK
  }

  /**
   * Script entry point with output writers; both writers are ignored and the map is handled
   * exactly as in the single-argument overload.
   */
  @SuppressWarnings("unused")
  @Nullable
  public Object execute(Map<String, Object> parameterMap, @Nullable Writer out,
                        @Nullable Writer err) {
    return execute(parameterMap);
  }

  @SuppressWarnings("squid:S1166")
  @Override
  @Nullable
  public Object execute(Map<String, Object> parameter) {
    // This cast and the null check sit outside the try, so a missing or wrongly typed context
    // propagates as an exception rather than coming back as JSON; the error handler itself needs
    // the context to look up localized titles.
    BaseContext context = (BaseContext) parameter.get(PARAM_CONTEXT);
    if (context == null) {
      throw new IllegalStateException("Context not set!");
    }

    try {
      // A missing action makes toString throw NullPointerException and an unknown name makes
      // valueOf throw IllegalArgumentException; both are caught below and returned as exception
      // info.
      Action action = Action.valueOf(parameter.get(PARAM_ACTION).toString().toUpperCase(Locale.ROOT));
      String previewId = getParameterString(parameter, PARAM_PREVIEW_ID);
      PreviewIdDescriptor descriptor = null;
      // Without a preview id the descriptor stays null; actions that need it go through
      // ensureDescriptor, while RENDER and STATUS receive the null as is.
      if (previewId != null) {
        descriptor = Utils.getPreviewIdDescriptor(context, previewId);
      }
      Object result = evaluateAction(parameter, context, action, descriptor);
      return WrappedSerializeable.toJson(result);
    } catch (final Exception exception) {
      String localizedTitle = null;
      // An empty message is treated like a missing one and becomes null.
      String localizedMessage = exception.getMessage() != null && !exception.getMessage().isEmpty() ?
              exception.getMessage() : null;

      // Only these two exception types get a localized title; for every other exception the title
      // stays null. An OperationSetupException supplies its own key for the title, and its message
      // replaces the one read above.
      if (exception instanceof SecurityException) {
        localizedTitle = TextResources.getExceptionTitle("securityException", context);
      } else if (exception instanceof OperationSetupException) {
        localizedTitle = TextResources.getExceptionTitle(((OperationSetupException) exception).getKey(), context);
        localizedMessage = ((OperationSetupException) exception).getMessage();
      }

      return WrappedSerializeable.toJson(new ExceptionInfoImpl(exception, localizedTitle, localizedMessage));
    }
  }

  @Nullable
  private Object evaluateAction(Map<String, Object> parameter, BaseContext context, Action action,
                                @Nullable PreviewIdDescriptor descriptor) throws Exception {
    switch (action) {
      case DELETE:
        return DeleteAction.perform(context, ensureDescriptor(descriptor, parameter));
      case DELETE_WORKFLOW:
        // The workflow is optional here and may be passed on as null; the mode falls back to
        // PAGE_DRIVEN when absent or unknown.
        return StartDeleteWorkflowAction.perform(
                context,
                ensureDescriptor(descriptor, parameter),
                getParameter(parameter, PARAM_WORKFLOW, LEGACY_PARAM_WORKFLOW_UID).orElse(null),
                getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN));
      case EDIT:
        // The edited element is rendered again only when the edit reports a change; otherwise the
        // result is null. The second ensureDescriptor call returns the same descriptor.
        boolean changed = EditAction.perform(context, ensureDescriptor(descriptor, parameter));
        if (changed) {
          return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
        }
        return null;
      case RENDER:
        return RenderAction.renderElement(context, descriptor);
      case RENDER_START_NODE:
        // A missing or unrecognized language abbreviation falls back to the master language.
        Language language = getLanguage(context, getParameterString(parameter, PARAM_LANGUAGE));
        return RenderAction.renderStartNode(context, language);
      case STATUS:
        return StatusAction.perform(context, descriptor, getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE,
                WorkflowMode.PAGE_DRIVEN));
      case WORKFLOW_START:
        // Unlike DELETE_WORKFLOW, starting a workflow requires the workflow parameter; its absence
        // raises IllegalArgumentException, which the caller receives as exception info.
        return WorkflowAction
                .workflowStart(context, ensureDescriptor(descriptor, parameter),
                        getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN),
                        getParameter(parameter, PARAM_WORKFLOW, LEGACY_PARAM_WORKFLOW_UID)
                                .orElseThrow(() -> new IllegalArgumentException(
                                        "parameter '" + PARAM_WORKFLOW + "' is missing")));
      case WORKFLOW_PROCESS:
        return WorkflowAction.workflowProcess(context, ensureDescriptor(descriptor, parameter),
                getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN),
                getParameter(parameter, PARAM_TRANSITION, LEGACY_PARAM_TRANSITION_ID)
                        .orElseThrow(() ->
                                new IllegalArgumentException("parameter '" + PARAM_TRANSITION + "' is missing")));
      case GET_AFFECTED_WORKFLOW_ELEMENTS:
        return WorkflowAction.getAffectedWorkflowElements(context, ensureDescriptor(descriptor, parameter),
                getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN));
      case CREATE_PAGE:
        // Page creation does not use the preview id; each parameter is passed on as read, so
        // absent ones arrive as null.
        return CreatePageAction
                .create(context)
                .template(getParameterString(parameter, PARAM_TEMPLATE))
                .uid(getParameterString(parameter, PARAM_UID))
                .path(getParameterString(parameter, PARAM_PATH))
                .language(getParameterString(parameter, PARAM_LANGUAGE))
                .perform();
      case CREATE_SIBLING_SECTION:
        // Sibling and child creation differ in the anchor element and in the body parameter, which
        // only the child variant forwards. Both take the language from the descriptor, not from
        // the language parameter.
        final PreviewIdDescriptor previewIdDescriptor = ensureDescriptor(descriptor, parameter);
        return CreateSectionAction
                .create(context)
                .sibling(previewIdDescriptor.getElement())
                .template(getParameterString(parameter, PARAM_TEMPLATE))
                .sectionName(getParameterString(parameter, PARAM_SECTION_NAME))
                .language(previewIdDescriptor.getLanguage())
                .position(getParameterString(parameter, PARAM_POSITION))
                .positionIndex(getParameterString(parameter, PARAM_POSITION_INDEX))
                .perform();
      case CREATE_CHILD_SECTION:
        final PreviewIdDescriptor previewIdDescriptor2 = ensureDescriptor(descriptor, parameter);
        return CreateSectionAction
                .create(context)
                .parent(previewIdDescriptor2.getElement())
                .body(getParameterString(parameter, PARAM_BODY))
                .template(getParameterString(parameter, PARAM_TEMPLATE))
                .sectionName(getParameterString(parameter, PARAM_SECTION_NAME))
                .language(previewIdDescriptor2.getLanguage())
                .position(getParameterString(parameter, PARAM_POSITION))
                .positionIndex(getParameterString(parameter, PARAM_POSITION_INDEX))
                .perform();

      case CROP_IMAGE:
        final PreviewIdDescriptor previewIdDescriptor3 = ensureDescriptor(descriptor, parameter);
        // The descriptor element is cast to Media, so a preview id of any other element type fails
        // with ClassCastException. The resolution is cast directly rather than read through
        // getParameterString, so a non-string value fails the same way.
        return new CropImage()
                .context(context)
                .language(previewIdDescriptor3.getLanguage())
                .media((Media) previewIdDescriptor3.getElement())
                .resolution((String) parameter.get(PARAM_RESOLUTION))
                .perform();
      case FSID_TO_PREVIEW_ID:
        // The id is required: "1234" becomes 1234L, a missing id throws NullPointerException with
        // message "id", and a non-numeric one throws NumberFormatException.
        final long nodeId = Long.parseLong(Objects.requireNonNull(getParameterString(parameter, PARAM_ELEMENT_ID),
                PARAM_ELEMENT_ID));
        final String entityId = (String) parameter.get(PARAM_ENTITY_ID);
        // When an entity id is given, a dataset preview id is built and the store parameter is not
        // read; otherwise the store parameter becomes required.
        if (entityId != null) {
          return CreatePreviewIdAction.getDatasetPreviewId(context, nodeId, Long.parseLong(entityId),
                  getLanguage(context, getParameterString(parameter, PARAM_LANGUAGE)));
        } else {
          return CreatePreviewIdAction.getPreviewId(context,
                  Objects.requireNonNull(getParameterString(parameter, PARAM_ELEMENT_STORE_TYPE),
                          PARAM_ELEMENT_STORE_TYPE),
                  nodeId, getLanguage(context, getParameterString(parameter, PARAM_LANGUAGE)));
        }
      case TOGGLE_BOOKMARK:
        final PreviewIdDescriptor pid = ensureDescriptor(descriptor, parameter);
        return BookmarkUtil.toggleMasterBookmark(context, pid.getElement());
      // Reached only by an Action constant that has no case above.
      default:
        throw new IllegalStateException("unsupported action: " + action);
    }
  }

  @NotNull
  private Optional<String> getParameter(@NotNull final Map<String, Object> params, @NotNull final String... keys) {
    final List<String> keyList = Arrays.asList(keys);
    return params.entrySet().stream()
            .filter(e -> keyList.contains(e.getKey()))
            .map(Map.Entry::getValue)
            .filter(String.class::isInstance)
            .map(String.class::cast)
            .findFirst();
  }

  /**
   * Compares abbreviations exactly and case-sensitively; a null abbreviation or one with no
   * matching project language yields the master language.
   */
  private Language getLanguage(@NotNull final BaseContext context, @Nullable final String languageAbbreviation) {
    if (languageAbbreviation != null) {
      for (Language language : context.requireSpecialist(LanguageAgent.TYPE).getLanguages()) {
        if (languageAbbreviation.equals(language.getAbbreviation())) {
          return language;
        }
      }
    }
    return context.requireSpecialist(LanguageAgent.TYPE).getMasterLanguage();
  }

  /**
   * Returns null for an absent parameter but throws for a present non-string one, quoting the
   * offending value in the message.
   */
  @Nullable
  private String getParameterString(@NotNull Map<String, Object> parameter,
                                    @NotNull String identifier) {
    final Object value = parameter.get(identifier);
    if (value != null && !(value instanceof String)) {
      throw new IllegalArgumentException(
              "Parameter with identifier " + identifier + " was expected to be string" + " but is " + value);
    }
    return (String) value;
  }

  /**
   * Only an exact, case-sensitive enum name is accepted; absent, non-string or unknown values all
   * fall back silently to defaultValue.
   */
  @NotNull
  private WorkflowMode getParameterWorkflowMode(@NotNull Map<String, Object> parameter,
                                                @NotNull String identifier,
                                                @NotNull WorkflowMode defaultValue) {
    final Object param = parameter.get(identifier);
    if (param instanceof String) {
      try {
        return WorkflowMode.valueOf((String) param);
      } catch (IllegalArgumentException e) {
        // unknown mode, fall back to the default
      }
    }
    return defaultValue;
  }

  /**
   * Throws when no descriptor could be obtained, quoting the raw preview id parameter, which may
   * be null, in the message.
   */
  @NotNull
  private PreviewIdDescriptor ensureDescriptor(
          @Nullable PreviewIdDescriptor descriptor, @NotNull Map<String, Object> parameter) {
    if (descriptor != null) {
      return descriptor;
    }
    Object previewId = parameter.get(PARAM_PREVIEW_ID);
    throw new IllegalArgumentException("unkown preview id: " + previewId);
  }
}
