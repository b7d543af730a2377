package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.galbevo.tpp.resources.TextResources;

import de.galbevo.common.base.Logging;
import de.galbevo.firstspirit.access.AccessSecurityException;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.project.ProjectScriptContext;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.contentstore.Content2;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Content2Section;
import de.galbevo.firstspirit.access.store.pagestore.DataProvider;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.Content2Params;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.templatestore.PageTemplate;
import de.galbevo.firstspirit.access.store.templatestore.Schema;
import de.galbevo.firstspirit.access.store.templatestore.SectionTemplate;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.firstspirit.access.store.templatestore.Template;
import de.galbevo.firstspirit.access.store.templatestore.TemplateStoreRoot;
import de.galbevo.firstspirit.agency.FormsAgent;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.agency.ModuleAdminAgent;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.common.GidAgent;
import de.galbevo.firstspirit.forms.Form;
import de.galbevo.firstspirit.forms.FormData;
import de.galbevo.firstspirit.ui.operations.RequestOperation;
import de.galbevo.firstspirit.ui.operations.ShowFormDialogOperation;
import de.galbevo.or.schema.Entity;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for frequently needed code fragments.
 */

public class Utils
{

  /**
   * Determines a {@link PreviewIdDescriptor preview id descriptor} belonging to the given preview id.
   *
   * @param context   current context
   * @param previewId encoded preview id
   */
  @Nullable
  public static PreviewIdDescriptor getPreviewIdDescriptor(BaseContext context, String previewId)
  {
    return getPreviewIdDescriptor(context, previewId, null);
  }

  /**
   * Determines a {@link PreviewIdDescriptor preview id descriptor} belonging to the given preview id.
   *
   * @param context   current context
   * @param previewId encoded preview id
   */
  @Nullable
  public static PreviewIdDescriptor getPreviewIdDescriptor(BaseContext context, String previewId, Language previewLanguage)
  {
    // Ids with this prefix are never resolved here; the caller gets null and no warning is logged.
    if (previewId.startsWith("custom:"))
    {
      return null;
    }

    // Preview ids come in several forms: "uuid.lang", "uuid:lang", a bare 36-character UUID, or an
    // encoded parameter map. A '.' is preferred over ':' as the delimiter; a bare UUID uses its
    // full length as the delimiter position, so the suffix becomes empty.
    int delimiterIndex = previewId.indexOf('.');
    if (delimiterIndex == -1)
    {
      delimiterIndex = previewId.indexOf(':');
      if (delimiterIndex == -1 && mayRepresentUuid(previewId))
      {
        delimiterIndex = previewId.length();
      }
    }

    // a delimiter or a bare UUID indicates a UUID based preview id
    if (delimiterIndex != -1)
    {
      final String prefix = previewId.substring(0, delimiterIndex);
      // With a bare UUID the delimiter equals the length, so substring(delimiterIndex + 1) would
      // throw; the suffix is set to "" instead, which makes resolveLanguage fall back to the
      // preview or master language.
      String suffix = delimiterIndex < previewId.length() ? previewId.substring(delimiterIndex + 1) : "";
      // A prefix that fails the UUID shape check or parsing yields null here rather than falling
      // through to map decoding.
      PreviewIdDescriptor result = toUuid(prefix).map(uuid -> createFromUuid(context, uuid, suffix, previewLanguage)).orElse(null);
      if (result == null)
      {
        TppLogger.logWarning(context, "cannot resolve previewId '" + previewId + '\'');
      }
      return result;
    }

    // Any runtime failure while decoding the map form (bad number, unknown store, failed cast) is
    // logged and turned into null, so callers only need to check for null.
    try
    {
      Map<String, String> previewIdParams = PreviewIdFunction.toMap(previewId);
      IDProvider element = getStoreElement(context, previewIdParams);
      if (element == null)
      {
        TppLogger.logWarning(context, "cannot resolve previewId '" + previewId + '\'');
        return null;
      }

      // create preview id descriptor
      Language language = getLanguage(context, previewIdParams.get("languageAbbreviation"), previewLanguage);
      Entity entity = null;
      String entityId = previewIdParams.get("entityId");
      // For a Dataset the entity is already part of the element, so only pages and page references
      // need the entity looked up by its id.
      if (!(element instanceof Dataset) && entityId != null)
      {
        entity = resolveEntity(context, element, Long.parseLong(entityId));
      }

      PreviewIdDescriptor descriptor = new PreviewIdDescriptor(element, language, entity);
      // The raw entity id is kept even when resolveEntity found nothing, so callers still see
      // which entity was requested.
      if (entityId != null)
      {
        descriptor.setEntityId(entityId);
      }

      return descriptor;
    }
    catch (RuntimeException e)
    {
      TppLogger.logError(context, "cannot decode previewId '" + previewId + '\'', e);
      return null;
    }
  }

  @Nullable
  private static PreviewIdDescriptor createFromUuid(BaseContext context, UUID uuid, String suffix, @Nullable Language previewLanguage)
  {
    final GidAgent gidAgent = context.requireSpecialist(GidAgent.TYPE);
    // The UUID is tried first as a store element and only then as an entity, so a UUID matching
    // both resolves to the store element.
    IDProvider element = gidAgent.findIDProvider(uuid.toString(), false);
    if (element == null)
    {
      // could be an entity
      element = getDataset(context, gidAgent.findEntity(uuid.toString()));
    }

    if (element != null)
    {
      final Language language = resolveLanguage(context, suffix, previewLanguage);
      return new PreviewIdDescriptor(element, language, null);
    }

    return null;
  }

  @Nullable
  private static IDProvider getDataset(BaseContext context, @Nullable Entity entity)
  {
    if (entity != null)
    {
      final StoreAgent storeAgent = context.requireSpecialist(StoreAgent.TYPE);
      final TemplateStoreRoot store = (TemplateStoreRoot) storeAgent.getStore(Store.Type.TEMPLATESTORE, false);
      // use biggest match
      return StreamSupport.stream(store.getSchemes().getChildren(Schema.class, true).spliterator(), false)
          .filter(schema -> entity.getSession() == schema.getSession(false))
          .flatMap(schema -> StreamSupport.stream(schema.getChildren(TableTemplate.class).spliterator(), false))
          .filter(t -> entity.getEntityType().equals(t.getEntityType()))
          .max(Comparator.comparingInt(t -> t.getMappings().length))
          .map(t -> t.getDataset(entity))
          .orElse(null);
    }
    return null;
  }

  /**
   * An empty value skips the lookup without logging. A non-empty value matches either the
   * abbreviation (e.g. "DE") or the locale string (e.g. "de_DE"). The preview language is the
   * fallback, then the master language.
   */
  private static Language resolveLanguage(BaseContext context, String value, @Nullable Language previewLanguage)
  {
    final LanguageAgent languageAgent = context.requireSpecialist(LanguageAgent.TYPE);
    if (!value.isEmpty())
    {
      for (Language language : languageAgent.getLanguages())
      {
        if (language.getAbbreviation().equals(value) || language.getLocale().toString().equals(value))
        {
          return language;
        }
      }

      TppLogger.logInfo(context, "unknown language '" + value + '\'');
    }

    if (previewLanguage != null)
    {
      return previewLanguage;
    }

    return languageAgent.getMasterLanguage();
  }

  private static Optional<UUID> toUuid(String uuid)
  {
    if (mayRepresentUuid(uuid))
    {
      try
      {
        return Optional.of(UUID.fromString(uuid));
      }
      catch (IllegalArgumentException e)
      {
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  /**
   * This is only a cheap shape check: 36 characters with '-' at positions 8 and 23, as in the
   * canonical 8-4-4-4-12 form. UUID.fromString still validates the rest.
   */
  private static boolean mayRepresentUuid(String value)
  {
    return value.length() == 36 && value.charAt(8) == '-' && value.charAt(23) == '-';
  }

  /**
   * Only a PageRef with content-source parameters, or a Page with a Content2Section, can resolve
   * an entity. Any other element type, or no match, logs an error and returns null.
   */
  @Nullable
  private static Entity resolveEntity(BaseContext context, IDProvider element, long entityId)
  {
    Entity entity = null;
    if (element instanceof PageRef)
    {
      Content2Params content2Params = ((PageRef) element).getContent2Params();
      if (content2Params != null)
      {
        entity = findEntity(content2Params.getTableTemplate(), entityId);
      }
    }
    else if (element instanceof Page)
    {
      // Only the first Content2Section found in a recursive search is used.
      Content2Section content2Section = element.getChildren(Content2Section.class, true).getFirst();
      if (content2Section != null)
      {
        entity = findEntity(content2Section.getTableTemplate(), entityId);
      }
    }

    if (entity == null)
    {
      TppLogger.logError(context, "cannot resolve entity '" + entityId + "' for element '" + element.getDisplayName(null)  + '\'');
    }

    return entity;
  }

  private static Entity findEntity(TableTemplate tableTemplate, long entityId)
  {
    return tableTemplate.getSchema().getSession(false).find(tableTemplate.getEntityType().getName(), entityId);
  }

  @Nullable
  private static IDProvider getStoreElement(BaseContext context, Map<String, String> previewIdParams)
  {
    final StoreAgent storeAgent = context.requireSpecialist(StoreAgent.TYPE);
    final Store.Type storeType = Store.Type.forName(previewIdParams.get("store"));
    String templateId = previewIdParams.get("templateId");
    final Store store = storeAgent.getStore(storeType);
    long nodeId = Long.parseLong(previewIdParams.get("id"));
    String entityId = previewIdParams.get("entityId");
    // A node id of 0 together with a template id means the element is a dataset addressed through
    // its table template rather than a store node. In that case "entityId" must be present, or
    // Long.valueOf throws.
    if (nodeId == 0 && templateId != null)
    {
      final TableTemplate template = (TableTemplate) storeAgent.getStore(Store.Type.TEMPLATESTORE).getStoreElement(Long.parseLong(templateId));
      String entityType = template.getEntityType().getName();
      final Entity entity = template.getSchema().getSession().find(entityType, Long.valueOf(entityId));
      if (entity != null)
      {
        return template.getDataset(entity);
      }

      TppLogger.logError(context, "Entity not found: " + previewIdParams.get("schema") + '/' + entityType + '/' + entityId);
      return null;
    }

    // A Content2 node with an entity id is narrowed to that dataset; every other element is
    // returned unchanged, which may be null if the id is unknown.
    final IDProvider storeElement = store.getStoreElement(nodeId);
    if (storeElement instanceof Content2 && entityId != null)
    {
      String entityType = ((Content2) storeElement).getEntityType().getName();
      final Entity entity = ((Content2) storeElement).getSchema().getSession().find(entityType, Long.valueOf(entityId));
      if (entity != null)
      {
        return ((Content2) storeElement).getDataset(entity);
      }
      TppLogger.logError(context, "Entity not found: " + previewIdParams.get("schema") + '/' + entityType + '/' + entityId);
      return null;
    }
    else
    {
      return storeElement;
    }
  }

  /**
   * Unlike resolveLanguage, this matches only on abbreviation. A null abbreviation never matches,
   * so the fallback applies.
   */
  private static Language getLanguage(BaseContext context, String languageAbbreviation, @Nullable Language previewLanguage)
  {
    final LanguageAgent languageAgent = context.requireSpecialist(LanguageAgent.TYPE);
    for (Language language : languageAgent.getLanguages())
    {
      if (language.getAbbreviation().equals(languageAbbreviation))
      {
        return language;
      }
    }

    if (previewLanguage == null) {
      return languageAgent.getMasterLanguage();
    } else {
      return previewLanguage;
    }
  }

  /**
   * Creates form data for the given template and initializes it (i.e. defaults, preselected language, etc).
   */
  static FormData createFormData(@NotNull BaseContext context, @NotNull Template template, IDProvider contextElement,
                                 List<Language> inputLanguages, Language preselectedLanguage)
  {
    final OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
    final ShowFormDialogOperation operation = operationAgent.getOperation(ShowFormDialogOperation.TYPE);

    // The OK button text depends on the template kind, with a generic label for any other template
    // type.
    final String resourceBundleKeyCreate;
    if (template instanceof PageTemplate)
    {
      resourceBundleKeyCreate = "fs-resource.tpp.permission.create_page";
    }
    else if (template instanceof TableTemplate)
    {
      resourceBundleKeyCreate = "fs-resource.tpp.permission.create_dataset";
    }
    else if (template instanceof SectionTemplate)
    {
      resourceBundleKeyCreate = "fs-resource.tpp.permission.create_section";
    }
    else
    {
      resourceBundleKeyCreate = "fs-resource.tpp.permission.create";
    }

    operation.setOkText(TextResources.getResourceBundle(context).getString(resourceBundleKeyCreate));
    operation.setMultiLanguage(true);
    operation.setRuleset(template.getRulesetDefinition());
    operation.setValidation(true);
    operation.setDefaults(template.getFormDefaults());
    operation.setPreselectedLanguage(preselectedLanguage);
    operation.setTitle(template.getDisplayName(preselectedLanguage));
    if (contextElement != null)
    {
      operation.setContextElement(contextElement);
    }
    // The form is marked as modified up front, presumably so a dialog using only the defaults can
    // still be confirmed.
    operation.setModified(true);

    final FormsAgent formsAgent = context.requireSpecialist(FormsAgent.TYPE);
    final Form form = formsAgent.getForm(template.getGomSource());

    return operation.perform(form, inputLanguages);
  }

  /**
   * Permission codes.
   */
  enum Permission
  {
    /**
     * Create page permission.
     */
    CREATE_PAGE,
    /**
     * Create section permission.
     */
    CREATE_SECTION
  }

  /**
   * Checks the given permissions for the given element. If one or more permission is missing an access security
   * exception is thrown.
   *
   * @param idProvider element to check for access
   * @param permission permission code, used to describe the missing permission (from the resource bundle)
   * @param actions    permissions to check
   * @throws AccessSecurityException if a permission is missing
   */
  static void checkPermission(@NotNull BaseContext context, @NotNull IDProvider idProvider, Permission permission, int... actions) throws AccessSecurityException
  {
    // The check stops at the first denied action; the exception names only that action, and the
    // permission text comes from the key built from the lower-cased enum name.
    for (int action : actions)
    {
      if (!idProvider.getPermission().isAllowed(action))
      {
        // For example, CREATE_PAGE reads "fs-resource.tpp.permission.create_page".
        String permissionString = TextResources.getResourceBundle(context).getString("fs-resource.tpp.permission." + permission.name().toLowerCase(Locale.ROOT));

        throw new AccessSecurityException(TextResources.getExceptionMessage("securityException", context) + " (" + permissionString + ')', idProvider, action);
      }
    }
  }

  /**
   * Utility method to check parameter values. Ensures that the given value is not null or empty.
   *
   * @param value         value to check
   * @param parameterName name of the parameter (used to write an error message)
   * @return the value (i.e. only non-null values will be returned)
   */
  @NotNull
  static String checkParameter(@Nullable String value, @NotNull String parameterName)
  {
    if (value == null)
    {
      throw new NullPointerException("missing parameter value '" + parameterName + '\'');
    }

    if (value.isEmpty())
    {
      throw new IllegalArgumentException("empty value for '" + parameterName + '\'');
    }

    return value;
  }

  /**
   * Obtain the project instance from the Context, if any.
   */
  @NotNull
  public static Project getProject(BaseContext context)
  {
    if (context instanceof ProjectScriptContext)
    {
      return ((ProjectScriptContext) context).getProject();
    }

    // requestSpecialist may return null where requireSpecialist would throw, so an absent store
    // agent is reported as a missing project.
    StoreAgent storeAgent = context.requestSpecialist(StoreAgent.TYPE);
    if (storeAgent == null)
    {
      throw new IllegalStateException("no project available in context");
    }

    return storeAgent.getStore(Store.Type.TEMPLATESTORE).getProject();
  }

  /**
   * Retrieves the first incoming reference for the given page.
   */
  static Optional<PageRef> getFirstPageRef(@NotNull Page page)
  {
    // Only references of type code 2 that point back to this very page (identity comparison)
    // qualify, and the first one in reference order is returned.
    return Stream.of(page.getIncomingReferences())
        // reference type code 2
        .filter(r -> r.isType(2))
        .map(ReferenceEntry::getReferencedElement)
        .filter(Objects::nonNull)
        .filter(e -> e instanceof PageRef)
        .map(PageRef.class::cast)
        .filter(e -> e.getPage() == page)
        .findFirst();
  }

  public static long getEntityId(Entity entity)
  {
    // This assumes the first key column holds a numeric value; a non-numeric or composite-first
    // key fails with a ClassCastException.
    return ((Number) entity.getKeyValue().getValue(0)).longValue();
  }

  /**
   * Checks whether the given context belongs to a project containing CaaS.
   *
   * @param context context to check
   * @return true if project context contains a CaaS implementation
   */
  static boolean isCaasProject(BaseContext context)
  {
    return projectContainsProjectApp(context, getProject(context), RenderAction.CAAS_CONNECT_MODULE_NAME, RenderAction.CAAS_CONNECT_PROJECT_APP_NAME);
  }

  /**
   * Determines whether the given project declares a ProjectApp with the given name.
   *
   * @param project        project to check
   * @param moduleName     name of the module providing the project app
   * @param projectAppName name of the project app
   * @return true if the project uses the project app, otherwise false
   */
  static boolean projectContainsProjectApp(BaseContext context, Project project, String moduleName, String projectAppName)
  {

    // Without the module admin agent, or if the usage lookup fails, the project is treated as not
    // using the app instead of raising an error.
    ModuleAdminAgent moduleAdminAgent = context.requestSpecialist(ModuleAdminAgent.TYPE);
    if (moduleAdminAgent == null)
    {
      return false;
    }

    try
    {
      Collection<Project> projectsWithProjectApp = moduleAdminAgent.getProjectAppUsages(moduleName, projectAppName);
      return projectsWithProjectApp.contains(project);
    }
    catch (RuntimeException e)
    {
      Logging.logDebug("cannot determine project app usages - " + e.toString(), e, RenderAction.class);
      return false;
    }
  }

  /**
   * Sections and bodies are walked up through their parents until a page is found; any other type,
   * or null, gives null.
   */
  @Nullable
  public static Page lookupPage(@Nullable IDProvider element)
  {
    if (element instanceof Page)
    {
      return (Page) element;
    }

    if (element instanceof Section)
    {
      return lookupPage(element.getParent());
    }

    if (element instanceof Body)
    {
      return lookupPage(element.getParent());
    }

    if (element instanceof PageRef)
    {
      return ((PageRef) element).getPage();
    }

    return null;
  }

  @NotNull
  public static DataProvider getDataProvider(@NotNull IDProvider element)
  {
    if (element instanceof DataProvider)
    {
      return (DataProvider) element;
    }

    if (element instanceof PageRef)
    {
      // A PageRef is only accepted if it has a page.
      return Objects.requireNonNull(((PageRef) element).getPage(), () -> "no page found for PageRef " + element.getId());
    }

    throw new UnsupportedOperationException("unsupported element type " + element.getClass());
  }


  /**
   * An enum including the resource paths to the possible MessageResources.
   */
  public enum MessageResourcePath
  {
    DELETE_ERROR_HAS_INCOMING_REFERENCES("fs-resource.tpp.actions.delete.error.incomingReferences"),
    DELETE_ERROR_NODE_UNLOCKABLE("fs-resource.tpp.actions.delete.error.nodeUnlockable"),
    DELETE_ERROR_RELATED_PAGE_NOT_FOUND("fs-resource.tpp.actions.delete.error.pageNotFound"),
    INEDIT_ERROR_COMPONENT_LOCKING("fs-resource.tpp.actions.inedit.error.componentLocking");

    private final String resourcePath;

    /**
     * Constructs a MessageResourcePath enum constant. Uses the given String to define the resource path.
     *
     * @param resourcePath The resource path of the enum constant.
     */
    MessageResourcePath(String resourcePath) {
      this.resourcePath = resourcePath;
    }

    /**
     * Returns the resource path of the enum constant.
     *
     * @return The desired resource path for a message to display.
     */
    String getResourcePath() {
      return this.resourcePath;
    }
  }

  /**
   * Displays an error message in a request dialog with an OK button.
   *
   * The message text is read from the resource bundle.
   *
   * @param context The context where the method is used in.
   * @param resourcePath The resource path of the desired error message.
   */
  public static void showErrorMessage(BaseContext context, MessageResourcePath resourcePath) {
    final OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
    final RequestOperation requestOperation = operationAgent.getOperation(RequestOperation.TYPE);

    requestOperation.addOk();

    requestOperation.perform(TextResources.getResourceBundle(context).getString(resourcePath.getResourcePath()));
  }

}
