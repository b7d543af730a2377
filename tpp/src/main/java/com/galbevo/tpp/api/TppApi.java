/*
 * Dispatches a script call, described by a parameter map, to one of many editing, rendering,
 * workflow and creation actions, and passes the outcome through WrappedSerializeable.toJson. The
 * public execute overloads read the context and the action name, turn an optional preview id (and
 * optional preview language) into a PreviewIdDescriptor, then hand off to evaluateAction.
 * evaluateAction switches on the Action enum, pulls typed values out of the map with the private
 * getParameter helpers and delegates to the action classes. Many changing actions re-render the
 * element when the action reports a change and return null otherwise. Any exception thrown after
 * the context check is caught and serialized as an ExceptionInfoImpl instead of propagating.
 */
package com.galbevo.tpp.api;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.tpp.api.action.BookmarkUtil;
import com.galbevo.tpp.api.action.CreateDatasetAction;
import com.galbevo.tpp.api.action.CreatePageAction;
import com.galbevo.tpp.api.action.CreateSectionAction;
import com.galbevo.tpp.api.action.CropImage;
import com.galbevo.tpp.api.action.DeleteAction;
import com.galbevo.tpp.api.action.EditAction;
import com.galbevo.tpp.api.action.EditMetaDataAction;
import com.galbevo.tpp.api.action.PreviewIdFunction;
import com.galbevo.tpp.api.action.RenderAction;
import com.galbevo.tpp.api.action.RequestChangeSetAction;
import com.galbevo.tpp.api.action.ShowComparisonDialogAction;
import com.galbevo.tpp.api.action.ShowCustomDialogAction;
import com.galbevo.tpp.api.action.StartDeleteWorkflowAction;
import com.galbevo.tpp.api.action.StatusAction;
import com.galbevo.tpp.api.action.TransferSectionAction;
import com.galbevo.tpp.api.action.TranslateAction;
import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.api.action.WorkflowAction;
import com.galbevo.tpp.api.action.WorkflowMode;
import com.galbevo.tpp.api.action.nestedcomponent.CreateNestedSectionAction;
import com.galbevo.tpp.api.action.nestedcomponent.DeleteNestedSectionAction;
import com.galbevo.tpp.api.action.nestedcomponent.EditNestedComponentAction;
import com.galbevo.tpp.api.action.nestedcomponent.GetAvailableTemplatesAction;
import com.galbevo.tpp.api.action.nestedcomponent.IneditAction;
import com.galbevo.tpp.api.action.nestedcomponent.MoveNestedComponentAction;
import com.galbevo.tpp.api.element.impl.ExceptionInfoImpl;
import com.galbevo.tpp.api.element.impl.ProjectInfoImpl;
import com.galbevo.tpp.resources.TextResources;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.mediastore.Media;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.ui.operations.OperationSetupException;

import java.awt.Rectangle;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PublicComponent(name = "TppApi")
public class TppApi implements Executable {

	/**
	 * Must map to a BaseContext; a missing context is the one failure that is thrown instead of
	 * being returned as JSON.
	 */
	static final String PARAM_CONTEXT = "context";

	/**
	 * Matched against Action constant names after upper-casing with Locale.ROOT, so "render"
	 * selects RENDER.
	 */
	static final String PARAM_ACTION = "action";

	/**
	 * The workflow id is looked up under both this key and the legacy key; if both hold strings,
	 * the map's entry order decides which one wins, not the order the keys are passed in.
	 */
	static final String PARAM_WORKFLOW = "workflow";
	static final String LEGACY_PARAM_WORKFLOW_UID = "workflowUID";
	static final String PARAM_TRANSITION = "transition";

	static final String LEGACY_PARAM_TRANSITION_ID = "transitionId";

	/**
	 * Resolved once in execute, before dispatch; every action that needs the element reads the
	 * resulting descriptor.
	 */
	public static final String PARAM_PREVIEW_ID = "previewId";

	/**
	 * Must hold a List for REQUEST_CHANGE_SET; any other value is logged and treated as an empty
	 * list.
	 */
	public static final String PARAM_PREVIEW_IDS = "previewIds";

	public static final String PARAM_BODY = "body";

	public static final String PARAM_POSITION = "position";
	public static final String PARAM_POSITION_INDEX = "positionIndex";
	public static final String PARAM_TEMPLATE = "template";
	public static final String PARAM_PATH = "path";
	public static final String PARAM_NESTED_COMPONENT_PATH = "nestedComponentPath";

	public static final String PARAM_INDEX = "index";
	public static final String PARAM_IS_UID_PATH = "isUidPath";
	public static final String PARAM_LANGUAGE = "language";
	public static final String PARAM_SOURCE_LANGUAGE = "source";
	public static final String PARAM_TARGET_LANGUAGE = "target";
	public static final String PARAM_UID = "uid";
	public static final String PARAM_SECTION_NAME = "sectionName";
	/**
	 * Passed to CropImage as the raw map value, with no type conversion here.
	 */
	public static final String PARAM_RESOLUTION = "resolution";

	/**
	 * Parsed with WorkflowMode.valueOf; every call site falls back to PAGE_DRIVEN when it is
	 * missing or does not match a constant name exactly.
	 */
	private static final String PARAM_WORKFLOW_MODE = "workflowMode";
	private static final String PARAM_MODE = "mode";
	private static final String PARAM_SECTION_ID = "sectionId";
	private static final String PARAM_TARGET_ID = "targetId";
	private static final String PARAM_TARGET_IDS = "targetIds";

	/**
	 * Defaults to true for CREATE_PAGE, unlike the other boolean flags, which default to false.
	 */
	private static final String PARAM_SHOW_FORM = "showFormDialog";
	/**
	 * Only read when the key is present; an abbreviation that matches no project language resolves
	 * to the master language.
	 */
	private static final String PARAM_PREVIEW_LANGUAGE = "previewLanguage";

	public static final String PARAM_TITLE = "title";
	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_KIND = "kind";

	public static final String PARAM_FORCE_UID = "forceUid";

	public static final String PARAM_VALUE = "value";

	/**
	 * The four bound values are read as Double and truncated with intValue, so 10.7 becomes 10; a
	 * missing value fails on unboxing and comes back as exception JSON.
	 */
	public static final String PARAM_BOUND_X = "boundX";
	public static final String PARAM_BOUND_Y = "boundY";
	public static final String PARAM_BOUND_WIDTH = "boundWidth";
	public static final String PARAM_BOUND_HEIGHT = "boundHeight";

	/**
	 * The writers are not used; the result goes only to the return value.
	 */
	@Override
	@Nullable
	public Object execute(Map<String, Object> parameterMap, Writer out, Writer err) {
		return execute(parameterMap);
	}

	@Override
	@Nullable
	public Object execute(Map<String, Object> parameter) {
		// Uses Utils::getPreviewIdDescriptor as the resolver; the package-level overload lets
		// another resolver be supplied.
		return execute(parameter, Utils::getPreviewIdDescriptor);
	}

	/**
	 * The resolver is used here for the single preview id and is also handed to REQUEST_CHANGE_SET
	 * for the list of preview ids.
	 */
	Object execute(Map<String, Object> parameter, PreviewIdResolver previewIdResolver) {
		final BaseContext context = (BaseContext) parameter.get(PARAM_CONTEXT);
		// Checked before the try block because the catch block needs the context to look up
		// localized exception titles.
		if (context == null) {
			throw new IllegalStateException("Context not set!");
		}

		try {
			// A missing action fails with a NullPointerException and an unknown name with an
			// IllegalArgumentException from valueOf; both end up as exception JSON.
			final Action action = Action.valueOf(parameter.get(PARAM_ACTION).toString().toUpperCase(Locale.ROOT));

			final String previewId = getParameterString(parameter, PARAM_PREVIEW_ID);
			PreviewIdDescriptor descriptor = null;
			// The descriptor stays null when no preview id is given; actions that need it go
			// through ensureDescriptor, while RENDER and STATUS accept null.
			if (previewId != null) {
				Language previewLanguage = null;
				if (parameter.containsKey(PARAM_PREVIEW_LANGUAGE)) {
					previewLanguage = getLanguage(context, getParameterString(parameter, PARAM_PREVIEW_LANGUAGE));
				}
				descriptor = previewIdResolver.resolve(context, previewId, previewLanguage);
			}

			return WrappedSerializeable.toJson(evaluateAction(parameter, context, action, previewIdResolver, descriptor));
		} catch (final Exception exception) {
			String localizedTitle = null;
			// An empty message is treated like no message, so the ExceptionInfoImpl gets null in
			// both cases.
			String localizedMessage = exception.getMessage() != null && !exception.getMessage().isEmpty() ?
					exception.getMessage() :
					null;
			// Security failures get a localized title under the fixed key "securityException" but
			// keep the exception's own message.
			if (exception instanceof SecurityException) {
				localizedTitle = TextResources.getExceptionTitle("securityException", context);
			} else if (exception instanceof OperationSetupException) {
				// Setup failures carry their own key for the title, and their message replaces the
				// one chosen above even when it is empty.
				OperationSetupException setupException = (OperationSetupException) exception;
				localizedTitle = TextResources.getExceptionTitle(setupException.getKey(), context);
				localizedMessage = setupException.getMessage();
			}
			return WrappedSerializeable.toJson(new ExceptionInfoImpl(exception, localizedTitle, localizedMessage));
		}
	}

	@Nullable
	private Object evaluateAction(Map<String, Object> parameter,
			BaseContext context,
			Action action,
			PreviewIdResolver previewIdResolver,
			@Nullable
					PreviewIdDescriptor descriptor) throws Exception {
		switch (action) {
		case DELETE: {
			// Only a real Boolean TRUE asks for confirmation; a string "true" or a missing flag
			// goes straight to deletion.
			if (Boolean.TRUE.equals(parameter.get("showConfirmDialog"))) {
				return DeleteAction.requestConfirmation(context, ensureDescriptor(descriptor, parameter));
			}
			return DeleteAction.perform(context, ensureDescriptor(descriptor, parameter));
		}
		case DELETE_WORKFLOW: {
			// Unlike WORKFLOW_START, a missing workflow id is passed on as null rather than
			// rejected here.
			return StartDeleteWorkflowAction.perform(context,
					ensureDescriptor(descriptor, parameter),
					getParameter(parameter, PARAM_WORKFLOW, LEGACY_PARAM_WORKFLOW_UID).orElse(null),
					getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN));
		}
		case EDIT: {
			// A true result means the element changed, so the fresh rendering is returned; the
			// same change-then-render pattern recurs in several cases below.
			boolean changed = EditAction.perform(context, ensureDescriptor(descriptor, parameter));
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case EDIT_NESTED_COMPONENT: {
			// The nested component path must be a Collection; anything else silently returns null
			// instead of an error.
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			// Each path entry is converted with toString, so a numeric entry 2.0 becomes the
			// string "2.0".
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			boolean changed = EditNestedComponentAction.perform(context, ensureDescriptor(descriptor, parameter), path);
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case TRANSFER_NESTED_COMPONENT: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			// The target index arrives as a Double and is truncated, so 3.0 becomes position 3; a
			// missing index fails on unboxing.
			boolean changed = MoveNestedComponentAction.perform(context,
					ensureDescriptor(descriptor, parameter),
					path,
					((Double) parameter.get(PARAM_INDEX)).intValue());
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case CREATE_NESTED_COMPONENT: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}

			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			// The template may be null here; whether that is accepted is left to
			// CreateNestedSectionAction.
			boolean changed = CreateNestedSectionAction.perform(context,
					ensureDescriptor(descriptor, parameter),
					path,
					getParameterString(parameter, PARAM_TEMPLATE));
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case DELETE_NESTED_COMPONENT: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			// Unlike DELETE, the confirmation flag is read strictly here: a non-boolean value
			// throws instead of being ignored.
			boolean changed = DeleteNestedSectionAction.perform(context,
					ensureDescriptor(descriptor, parameter),
					path,
					getParameterBoolean(parameter, "showConfirmDialog", false));
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case NESTED_COMPONENT_TEMPLATES: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			// Returns the template list directly; nothing is changed, so no re-render follows.
			return GetAvailableTemplatesAction.perform(context, ensureDescriptor(descriptor, parameter), path);
		}
		case FIELD_COMPONENT_TYPE: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			return IneditAction.getFieldComponentType(context, ensureDescriptor(descriptor, parameter), path);
		}
		case UPDATE_FIELD_COMPONENT: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			// The new value is forwarded unconverted, in whatever type the caller supplied.
			return IneditAction.updateComponent(context,
					ensureDescriptor(descriptor, parameter),
					path,
					parameter.get(PARAM_VALUE));
		}
		case START_INLINE_EDITING: {
			final Object nestedComponentPathParam = parameter.get(PARAM_NESTED_COMPONENT_PATH);
			if (!(nestedComponentPathParam instanceof Collection)) {
				return null;
			}
			final List<String> path =
					((Collection<?>) nestedComponentPathParam).stream().map(Object::toString).collect(Collectors.toList());
			Rectangle bounds = new Rectangle(((Double) parameter.get(PARAM_BOUND_X)).intValue(),
					((Double) parameter.get(PARAM_BOUND_Y)).intValue(),
					((Double) parameter.get(PARAM_BOUND_WIDTH)).intValue(),
					((Double) parameter.get(PARAM_BOUND_HEIGHT)).intValue());
			// Returns the action's result directly; no re-render is done for inline editing.
			return IneditAction.perform(context, ensureDescriptor(descriptor, parameter), path, bounds);
		}
		case EDIT_META_DATA: {
			boolean changed = EditMetaDataAction.perform(context, ensureDescriptor(descriptor, parameter));
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case RENDER:
			// Passes the descriptor even when it is null, since no preview id is required to
			// render.
			return RenderAction.renderElement(context, descriptor);
		case RENDER_START_NODE:
			// A missing or unknown language falls back to the master language; this variable is
			// scoped to the whole switch because this case has no braces.
			final Language language = getLanguage(context, getParameterString(parameter, PARAM_LANGUAGE));
			try {
				return RenderAction.renderStartNode(context, language);
			} catch (RenderAction.StartNodeNotFoundException e) {
				// The exception is returned as a normal result, so it is serialized as an ordinary
				// value, not wrapped in ExceptionInfoImpl.
				return e;
			}
		case STATUS:
			// Accepts a null descriptor, so status can be asked for without a preview id.
			return StatusAction.perform(context, descriptor, getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE,
					WorkflowMode.PAGE_DRIVEN));
		case WORKFLOW_START:
			// The workflow id is required here and may come from either the current or the legacy
			// key.
			return WorkflowAction.workflowStart(context, ensureDescriptor(descriptor, parameter), getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN), getParameter(
							parameter, PARAM_WORKFLOW, LEGACY_PARAM_WORKFLOW_UID).orElseThrow(() -> new IllegalArgumentException("parameter 'workflow' is missing")));
		case WORKFLOW_PROCESS:
			// The transition is required and may come from either "transition" or the legacy
			// "transitionId".
			return WorkflowAction.workflowProcess(context, ensureDescriptor(descriptor, parameter), getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN), getParameter(parameter, PARAM_TRANSITION,
					LEGACY_PARAM_TRANSITION_ID).orElseThrow(() -> new IllegalArgumentException("parameter 'transition' is missing")));
		case GET_AFFECTED_WORKFLOW_ELEMENTS:
			return WorkflowAction.getAffectedWorkflowElements(context, ensureDescriptor(descriptor, parameter), getParameterWorkflowMode(parameter, PARAM_WORKFLOW_MODE, WorkflowMode.PAGE_DRIVEN));
		case CREATE_PAGE:
			// Page creation does not use the preview id; all input comes from named parameters.
			try {
				return CreatePageAction.create(context)
						.template(getParameterString(parameter, PARAM_TEMPLATE))
						.uid(getParameterString(parameter, PARAM_UID))
						.path(getParameterString(parameter, PARAM_PATH))
						.setIsUidPath(getParameterBoolean(parameter, PARAM_IS_UID_PATH, false))
						.language(getParameterString(parameter, PARAM_LANGUAGE))
						.forceUid(getParameterBoolean(parameter, PARAM_FORCE_UID, false))
						.showFormDialog(getParameterBoolean(parameter, PARAM_SHOW_FORM, true))
						.perform();
			} catch (CreatePageAction.PageAlreadyInStoreException e) {
				// A page that already exists is reported as a returned value instead of an error.
				return e;
			}
		case CREATE_SIBLING_SECTION: {
			// The new section's language comes from the descriptor, not from the language
			// parameter, and the described element is used as the sibling.
			PreviewIdDescriptor previewIdDescriptor = ensureDescriptor(descriptor, parameter);
			return CreateSectionAction.create(context)
					.sibling(previewIdDescriptor.getElement())
					.template(getParameterString(parameter, PARAM_TEMPLATE))
					.sectionName(getParameterString(parameter, PARAM_SECTION_NAME))
					.language(previewIdDescriptor.getLanguage())
					.position(getParameterString(parameter, PARAM_POSITION))
					.positionIndex(getParameterString(parameter, PARAM_POSITION_INDEX))
					.perform();
		}
		case CREATE_CHILD_SECTION: {
			PreviewIdDescriptor previewIdDescriptor = ensureDescriptor(descriptor, parameter);
			// Same as the sibling case, but the described element becomes the parent and a body
			// name can be chosen.
			return CreateSectionAction.create(context)
					.parent(previewIdDescriptor.getElement())
					.body(getParameterString(parameter, PARAM_BODY))
					.template(getParameterString(parameter, PARAM_TEMPLATE))
					.sectionName(getParameterString(parameter, PARAM_SECTION_NAME))
					.language(previewIdDescriptor.getLanguage())
					.position(getParameterString(parameter, PARAM_POSITION))
					.positionIndex(getParameterString(parameter, PARAM_POSITION_INDEX))
					.perform();
		}
		case CREATE_DATASET:
			// Needs no preview id; template and language come from parameters only.
			return CreateDatasetAction.create(context)
					.template(getParameterString(parameter, PARAM_TEMPLATE))
					.language(getParameterString(parameter, PARAM_LANGUAGE))
					.perform();
		case CROP_IMAGE: {
			PreviewIdDescriptor previewIdDescriptor = ensureDescriptor(descriptor, parameter);
			// The described element is cast to Media, so a preview id for a non-media element ends
			// in a ClassCastException that is returned as exception JSON.
			return new CropImage().context(context)
					.language(previewIdDescriptor.getLanguage())
					.media((Media) previewIdDescriptor.getElement())
					.resolutions(parameter.get(PARAM_RESOLUTION))
					.perform();
		}
		case FSID_TO_PREVIEW_ID:
			// Writes the master language abbreviation back into the caller's map, so the map must
			// be mutable for this action.
			if (parameter.get(PARAM_LANGUAGE) == null) {
				parameter.put(PARAM_LANGUAGE, getLanguage(context, null).getAbbreviation());
			}
			return PreviewIdFunction.fsid2previewid(context, parameter);
		case TOGGLE_BOOKMARK: {
			final PreviewIdDescriptor previewIdDescriptor = ensureDescriptor(descriptor, parameter);
			// Toggles the bookmark on the described element itself.
			return BookmarkUtil.toggleMasterBookmark(context, previewIdDescriptor.getElement());
		}
		case PROJECT_INFO: {
			// Independent of any preview id or other parameter.
			return ProjectInfoImpl.create(context);
		}
		case TRANSLATION: {
			// Source and target languages are passed as abbreviation strings and resolved by
			// TranslateAction.
			boolean changed = TranslateAction.create(context)
					.element(ensureDescriptor(descriptor, parameter))
					.sourceLanguage(getParameterString(parameter, PARAM_SOURCE_LANGUAGE))
					.targetLanguage(getParameterString(parameter, PARAM_TARGET_LANGUAGE))
					.perform();
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		}
		case TRANSFER_SECTION:
			// Identifies sections and targets by plain string ids, not by the preview id
			// descriptor.
			return TransferSectionAction.perform(context,
					getParameterString(parameter, PARAM_SECTION_ID),
					getParameterString(parameter, PARAM_TARGET_ID),
					getParameterString(parameter, PARAM_POSITION),
					getParameterString(parameter, PARAM_MODE));
		case TRANSFER_SECTION_ALLOWED:
			// The target id list is required; a missing or non-list value throws from
			// getParameterStringList.
			return TransferSectionAction.isAllowed(context,
					getParameterString(parameter, PARAM_SECTION_ID),
					getParameterStringList(parameter, PARAM_TARGET_IDS));
		case REQUEST_CHANGE_SET:
			// Resolves the list under previewIds, not the single previewId, so the descriptor from
			// execute is not used.
			return RequestChangeSetAction.create(context, previewIdResolver, resolvePreviewIds(parameter, context)).perform();
		case SHOW_COMPARISON_DIALOG:
			// This case has no braces, so changed is scoped to the whole switch; the braced cases
			// above declare their own changed without clashing.
			boolean changed = ShowComparisonDialogAction.perform(context, ensureDescriptor(descriptor, parameter));
			if (changed) {
				return RenderAction.renderElement(context, ensureDescriptor(descriptor, parameter));
			} else {
				return null;
			}
		case SHOW_CUSTOM_DIALOG:
			// Kind defaults to KIND_INFO and title to null when missing or not a string; the
			// message must be a string or null.
			return ShowCustomDialogAction.perform(context,
					getParameter(parameter, PARAM_KIND).orElse(ShowCustomDialogAction.KIND_INFO),
					getParameterString(parameter, PARAM_MESSAGE),
					getParameter(parameter, PARAM_TITLE).orElse(null));
		default:
			// Reached only if a constant is added to Action without a matching case here.
			throw new IllegalStateException("unsupported action: " + action);
		}
	}

	@NotNull
	private List<String> resolvePreviewIds(final Map<String, Object> parameter, final BaseContext context) {
		final Object previewIdsObject = parameter.get(PARAM_PREVIEW_IDS);
		// A missing key also lands here, so the error is logged and an empty list is returned in
		// that case too.
		if (!(previewIdsObject instanceof List)) {
			TppLogger.logError(context,
					"Received unsupported parameter type for " + PARAM_PREVIEW_IDS + ": " + previewIdsObject + "!!");
			return Collections.emptyList();
		} else {
			// Copies into a new list; the unchecked cast does not verify that the elements are
			// strings.
			@SuppressWarnings("unchecked") final List<String> result = new ArrayList<>((List<String>) previewIdsObject);
			return result;
		}
	}

	@NotNull
	private Optional<String> getParameter(@NotNull final Map<String, Object> params, @NotNull final String... keys) {
		// Returns the first string value found among the given keys; a non-string value under one
		// key is skipped, so with a single key it yields an empty Optional.
		final List<String> keyList = Arrays.asList(keys);
		return params.entrySet().stream()
				.filter(e -> keyList.contains(e.getKey())).map(Map.Entry::getValue)
				.filter(String.class::isInstance)
				.map(String.class::cast)
				.findFirst();
	}

	/**
	 * Matches the abbreviation exactly and case-sensitively against the project languages; null or
	 * no match returns the master language.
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

	@Nullable
	private String getParameterString(@NotNull final Map<String, Object> parameter, @NotNull final String identifier) {
		final Object value = parameter.get(identifier);
		// Null is allowed and returned as is; any other non-string, such as a number 5.0, throws.
		if (value != null && !(value instanceof String)) {
			throw new IllegalArgumentException("Parameter with identifier " + identifier + " was expected to be string but is " + value);
		}
		return (String) value;
	}

	@Nullable
	private List<String> getParameterStringList(@NotNull final Map<String, Object> parameter, @NotNull final String identifier) {
		final Object value = parameter.get(identifier);
		// Each element is turned into a string with toString; unlike getParameterString, a missing
		// value throws.
		if (value instanceof List) {
			return ((List<?>) value)
					.stream()
					.map(Object::toString)
					.collect(Collectors.toList());
		}
		throw new IllegalArgumentException("Parameter with identifier " + identifier + " was expected to be an array but is " + value);
	}

	/**
	 * Null gives the fallback, a Boolean is unboxed, and any other type, including the string
	 * "true", throws.
	 */
	private boolean getParameterBoolean(@NotNull final Map<String, Object> parameter, @NotNull final String identifier, final boolean fallbackValue) {
		final Object value = parameter.get(identifier);
		if (value == null) {
			return fallbackValue;
		} else if (value instanceof Boolean) {
			return (Boolean) value;
		} else {
			throw new IllegalArgumentException("Parameter with identifier " + identifier + " was expected to be boolean but is " + value);
		}
	}

	@NotNull
	private WorkflowMode getParameterWorkflowMode(@NotNull final Map<String, Object> parameter, @NotNull final String identifier, @NotNull final WorkflowMode defaultValue) {
		final Object param = parameter.get(identifier);
		// valueOf is case-sensitive, so "page_driven" does not match PAGE_DRIVEN and falls back to
		// the default.
		if (param instanceof String) {
			try {
				return WorkflowMode.valueOf((String) param);
			} catch (IllegalArgumentException e) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	@NotNull
	private PreviewIdDescriptor ensureDescriptor(@Nullable final PreviewIdDescriptor descriptor, @NotNull final Map<String, Object> parameter) {
		// Turns a missing descriptor into an IllegalArgumentException that names the raw preview
		// id value.
		if (descriptor != null) {
			return descriptor;
		}
		throw new IllegalArgumentException("unkown preview id: " + parameter.get(PARAM_PREVIEW_ID));
	}

	/**
	 * Constant names are the accepted action values after upper-casing; each one needs a case in
	 * evaluateAction or it hits the default branch.
	 */
	enum Action {
		EDIT, EDIT_NESTED_COMPONENT, EDIT_META_DATA, DELETE, DELETE_WORKFLOW, RENDER, RENDER_START_NODE, STATUS, WORKFLOW_START, WORKFLOW_PROCESS, GET_AFFECTED_WORKFLOW_ELEMENTS,
		CREATE_PAGE, CREATE_CHILD_SECTION, CREATE_SIBLING_SECTION, CREATE_DATASET, CREATE_NESTED_COMPONENT, DELETE_NESTED_COMPONENT, NESTED_COMPONENT_TEMPLATES, FIELD_COMPONENT_TYPE,
		UPDATE_FIELD_COMPONENT, START_INLINE_EDITING, FSID_TO_PREVIEW_ID,  CROP_IMAGE, TOGGLE_BOOKMARK, PROJECT_INFO,
		TRANSLATION, TRANSFER_SECTION, TRANSFER_SECTION_ALLOWED, TRANSFER_NESTED_COMPONENT, REQUEST_CHANGE_SET,
		SHOW_COMPARISON_DIALOG, SHOW_CUSTOM_DIALOG,
	}

}
