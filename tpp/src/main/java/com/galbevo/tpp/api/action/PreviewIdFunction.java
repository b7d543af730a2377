/*
 * Builds and decodes preview ids: a Base64 string of a JSON object whose two values are themselves
 * Base64-encoded JSON objects, one holding the language (and maybe a table template id) and one
 * identifying the element. As a script executable, execute resolves an element from the params map
 * or, failing that, from the enclosing template contexts. getPreviewId then picks one of three
 * builders, depending on whether the element is a dataset, an entity was given, or neither.
 * fsid2previewid rebuilds an id from loose parameters and, in CaaS projects, returns a GID with a
 * language suffix instead. toMap and decode reverse the encoding with a minimal JSON splitter, and
 * every builder ends in combine, which does the double encoding.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.moddev.components.annotations.PublicComponent;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.GenerationContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.editor.value.TargetReference;
import de.galbevo.firstspirit.access.script.Executable;
import de.galbevo.firstspirit.access.store.Data;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.Content2Section;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.templatestore.Schema;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.firstspirit.access.template.Context;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.common.GidAgent;
import de.galbevo.firstspirit.store.access.DataWrappingFormData;
import de.galbevo.or.schema.Entity;

import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * stellt eine preview-id fuer die uebergebenen parameter zusammen.
 * die preview-id besteht aus zwei base64-kodierten
 * json-strings im folgenden format:
 * <pre>{@code
 * {
 *   "data-fs-attrs":"base64-encoded",
 *   "data-fs-id":"base64-encoded"
 * }
 * }</pre>
 */
@PublicComponent(name = "Preview-ID-Function")
public class PreviewIdFunction implements Executable
{
    /**
     * Keys of the params map read by execute: the generation context, a language, an entity and an
     * element; a missing language or element is taken from the context.
     */
    static final String PARAM_CONTEXT = "context";
    static final String PARAM_LANGUAGE = "language";
    static final String PARAM_ENTITY = "entity";
    static final String PARAM_ELEMENT = "element";

    /**
     * Reduces a language to its abbreviation, so the builders accept both a Language from
     * generation and a plain abbreviation string taken from fsid2previewid parameters.
     */
    private interface LanguageWrapper
    {
        String getAbbreviation();

        static LanguageWrapper from(final String languageAbbreviation)
        {
            return () -> languageAbbreviation;
        }

        static LanguageWrapper from(final Language language)
        {
            return language::getAbbreviation;
        }
    }

    @Override
    @NotNull
    public String execute(final Map<String, Object> params, final Writer writer, final Writer errorWriter)
    {
        // Both writers are ignored; the id is only returned.
        return execute(params);
    }

    @Override
    @NotNull
    public String execute(final Map<String, Object> params)
    {
        // The context entry is cast unchecked and must be a GenerationContext; a missing language
        // falls back to the context's current language.
        final GenerationContext context = (GenerationContext) params.get(PARAM_CONTEXT);
        Language language = (Language) params.get(PARAM_LANGUAGE);
        if (language == null)
        {
            language = context.getLanguage();
        }

        final IDProvider element = getElement(context, params.get(PARAM_ELEMENT));
        // When no element is resolved (unsupported parameter type, or a reference whose target is
        // null), there is nothing to identify and an empty id is returned.
        if (element == null)
        {
            return "";
        }

        // handle table templates as multipage
        final Entity entity = (Entity) params.get(PARAM_ENTITY);

        // The entity only matters when the element is not a dataset; see getPreviewId.
        return getPreviewId(element, language, entity);
    }

    /**
     * Accepts null (searches the template contexts), a TargetReference (its target) or an
     * IDProvider; any other type logs a warning and yields null, which execute turns into an empty
     * id.
     */
    @Nullable
    private IDProvider getElement(final GenerationContext context, final Object element)
    {
        if (element == null)
        {
            return getElementFromContext(context);
        }

        if (element instanceof TargetReference)
        {
            return ((TargetReference) element).get();
        }
        else if (element instanceof IDProvider)
        {
            return (IDProvider) element;
        }
        else
        {
            context.logWarning("unsupported type for parameter 'element': " + element.getClass().getName());
            return null;
        }
    }

    /**
     * Chooses the id shape: a dataset gets a content-store id from its table template's schema,
     * entity type and entity id, even when an entity is also given; otherwise a given entity makes
     * a multipage id carrying its first key value; otherwise a plain id of element id and store
     * type.
     */
    public String getPreviewId(@NotNull final IDProvider element, @NotNull final Language language, @Nullable final Entity entity)
    {
        if (element instanceof Dataset)
        {
            final Dataset dataset = (Dataset) element;
            final TableTemplate tableTemplate = dataset.getTableTemplate();
            final Schema schema = tableTemplate.getSchema();
            // The fixed "0" fills the id field of data-fs-id, so schema, entity type, entity id
            // and template identify the record.
            return createDatasetPreviewId(LanguageWrapper.from(language),
                                          schema.getUid(),
                                          tableTemplate.getEntityType().getName(),
                                          "0", Utils.getEntityId(dataset.getEntity()),
                                          tableTemplate.getId());
        }
        else if (entity != null)
        {
            // A result of -1 means no matching table template, and the attrs then leave out
            // templateId.
            final long tableTemplateId = getTableTemplateId(element, entity);
            return createMultipagePreviewId(LanguageWrapper.from(language),
                                            element.getId(), element.getStore().getType(),
                                            entity.getKeyValue().getValue(0), tableTemplateId);
        }
        return createPreviewId(LanguageWrapper.from(language), element.getId(), element.getStore().getType());
    }

    /**
     * Finds the Content2Section behind the element (the element itself, one under a page, or one
     * under a page reference's page) and returns its table template id only when that template's
     * entity type name equals the entity's; every other case returns -1.
     */
    private long getTableTemplateId(final IDProvider element, final Entity entity)
    {

        Content2Section content2Section = null;
        if (element instanceof Content2Section)
        {
            content2Section = (Content2Section) element;
        }
        else
        {
            Page page = null;
            if (element instanceof Page)
            {
                page = (Page) element;
            } else if (element instanceof PageRef)
            {
                page = ((PageRef)element).getPage();
            }

            if (page != null)
            {
                // Only the first Content2Section of the page is considered, so on a page with
                // several only the first one's template is compared.
                content2Section = page.getChildren(Content2Section.class, true).getFirst();
            }
        }

        if (content2Section != null)
        {
            final TableTemplate tableTemplate = content2Section.getTemplate();
            if (entity.getEntityType().getName().equals(tableTemplate.getEntityType().getName()))
            {
                return tableTemplate.getId();
            }
        }
        return -1;
    }

    /**
     * Turns loose parameters (language, store, id, or contentId with template) into a preview id.
     * Without contentId the element is addressed by id and store; with it, by the table template
     * and entity id. In CaaS projects a GID with a language suffix, or a not-found marker, is
     * returned instead of a preview id.
     */
    public static String fsid2previewid(final BaseContext context, final Map<String, Object> params)
    {
        final String languageAbbreviation = toString(params.get("language"));
        final String storeName = toString(params.get("store"));
        // Because toString keeps null as null, an absent key fails this check instead of becoming
        // the text "null".
        if ((languageAbbreviation == null) || (storeName == null))
        {
            return "";
        }

        final String entityId = toString(params.get("contentId"));
        final LanguageWrapper language = LanguageWrapper.from(languageAbbreviation);
        if (entityId == null)
        {
            // requireNonNull turns a missing id into a NullPointerException before parsing; a
            // non-numeric id throws NumberFormatException.
            final long elementId = Long.parseLong(Objects.requireNonNull(toString(params.get("id"))));
            // Upper-casing with Locale.ROOT gives the same result under any default locale.
            final Store.Type storeType = Store.Type.forName(storeName.toUpperCase(Locale.ROOT));
            if (Utils.isCaasProject(context))
            {
                final StoreAgent storeAgent = context.requireSpecialist(StoreAgent.TYPE);
                final IDProvider storeElement = storeAgent.getStore(storeType).getStoreElement(elementId);
                if (storeElement == null)
                {
                    // Example: id 42 with no such element gives "element-with-id-42-not-found"
                    // rather than an exception.
                    return "element-with-id-" + elementId + "-not-found";
                }

                return getElementUuid(context, storeElement, languageAbbreviation);
            }
            return createPreviewId(language, elementId, storeType);
        }

        final StoreAgent storeAgent = context.requireSpecialist(StoreAgent.TYPE);
        // The template parameter must be the numeric id of a table template; the cast below fails
        // for any other store element.
        final long templateId = Long.parseLong(Objects.requireNonNull(toString(params.get("template"))));
        final TableTemplate template = (TableTemplate) storeAgent.getStore(Store.Type.TEMPLATESTORE, false).getStoreElement(templateId);
        if (Utils.isCaasProject(context))
        {
            // The entity is looked up by the template's entity type name and the numeric
            // contentId, and its GID replaces the preview id.
            final Entity entity = template.getSchema().getSession().find(template.getEntityType().getName(), Long.parseLong(entityId));
            return addLanguageSuffix(entity.getGid().toString(), context, languageAbbreviation);
        }

        // Here contentId goes in unparsed as entityId and is written without quotes into the JSON.
        return createDatasetPreviewId(language, template.getSchema().getUid(), template.getEntityType().getName(), "0", entityId, templateId);
    }

    /**
     * Returns the element's GID with language suffix; a null GID or a RuntimeException from the
     * agent (the latter logged at debug level) both yield the not-found marker.
     */
    private static String getElementUuid(final BaseContext context, final IDProvider storeElement, final String languageAbbreviation)
    {
        try
        {
            final GidAgent gidAgent = context.requireSpecialist(GidAgent.TYPE);
            final UUID gid = gidAgent.getGid(storeElement);
            if (gid != null)
            {
                final String uuid = gid.toString();
                return addLanguageSuffix(uuid, context, languageAbbreviation);
            }
        }
        catch (RuntimeException exception)
        {
            context.logDebug("gid not found for store element - " + exception + " / " + storeElement);
        }

        return "element-with-id-" + storeElement.getId() + "-not-found";
    }

    /**
     * Appends '.' and the locale of the project language whose abbreviation matches, giving
     * uuid.<locale>; with no matching language the uuid is returned unchanged.
     */
    private static String addLanguageSuffix(final String uuid, final BaseContext context, final String languageAbbreviation)
    {
        for (final Language language : context.requireSpecialist(LanguageAgent.TYPE).getLanguages())
        {
            if (languageAbbreviation.equals(language.getAbbreviation()))
            {
                return uuid + '.' + language.getLocale();
            }
        }
        return uuid;
    }

    /**
     * Decodes a preview id into one flat map of both inner objects' keys, e.g. the plain form
     * yields languageAbbreviation, id and store, each value a string without quotes. If both inner
     * objects shared a key, which value is kept depends on HashMap iteration order.
     */
    @NotNull
    public static Map<String, String> toMap(final String previewId)
    {
        // Invalid Base64 makes atob throw IllegalArgumentException, and text not wrapped in braces
        // makes decompose throw.
        final String json = atob(previewId);
        final Map<String, String> result = new HashMap<>(3);
        final Map<String, String> outer = decompose(json);
        for (final Map.Entry<String, String> entry : outer.entrySet())
        {
            final String innerJson = atob(entry.getValue());
            final Map<String, String> innerKeys = decompose(innerJson);
            result.putAll(innerKeys);
        }
        return result;
    }

    /**
     * @param previewId id to decode
     * @return json string
     */
    @NotNull
    static String decode(final String previewId)
    {
        // The two inner JSON texts are inserted unquoted, so the result nests real objects; if
        // either key is missing, atob receives null and throws NullPointerException.
        final StringBuilder result = new StringBuilder();
        final String json = atob(previewId);
        final Map<String, String> outer = decompose(json);
        result.append('{');
        result.append("\"data-fs-attrs\":").append(atob(outer.get("data-fs-attrs")));
        result.append(',');
        result.append("\"data-fs-id\":").append(atob(outer.get("data-fs-id")));
        result.append('}');
        return result.toString();
    }

    /**
     * String.valueOf would turn null into "null"; returning null lets callers detect absent
     * parameters.
     */
    @Nullable
    private static String toString(final Object value)
    {
        if (value != null)
        {
            return String.valueOf(value);
        }
        return null;
    }

    /**
     * Walks from the current template context up through its parents, looking at each level's
     * "#this" value, and returns the first element that identifies the rendered content; reaching
     * the top falls back to the context's node.
     */
    private IDProvider getElementFromContext(final GenerationContext context)
    {
        Context currentContext = context.getContext();
        Object value;
        while (currentContext != null)
        {
            value = currentContext.getDefinedVariableValue("#this");
            if (value instanceof IDProvider)
            {
                // A Content2Section with exactly one page parameter stands for a single rendered
                // dataset, so that dataset is returned; with any other count the value goes on to
                // the Section check.
                if (value instanceof Content2Section && context.getPageParams().getSize() == 1)
                {
                    return context.getDataset();
                } else if(value instanceof Section)
                {
                    return (IDProvider)value;
                }
                else if(value instanceof Page)
                {
                    // A Page ends the search with the current node.
                    return context.getNode();
                }
            } else if(value instanceof DataWrappingFormData)
            {
                // Form data is traced to the owner of its wrapped Data through a public getOwner
                // looked up by name at run time; a non-IDProvider owner or a reflection failure
                // continues the walk.
                final Data data = ((DataWrappingFormData)value).getData();
                try
                {
                    final Object owner = data.getClass().getMethod("getOwner").invoke(data);
                    if(owner instanceof IDProvider)
                    {
                        return (IDProvider) owner;
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
                {
                    // data has no accessible #getOwner() method
                }
            }
            // Any value not returned above moves the search one context up.
            currentContext = currentContext.getParentContext();
        }
        return context.getNode();
    }

    /**
     * Example: abbreviation EN and element 42 give attrs {"languageAbbreviation":"EN"} and id
     * {"id":42,"store":"<store type text>"}.
     */
    private static String createPreviewId(@NotNull final LanguageWrapper language,
                                          final long elementId,
                                          final Store.Type storeType)
    {
        final String data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\"}", language.getAbbreviation());
        final String data_fs_id = String.format("{\"id\":%d,\"store\":\"%s\"}", elementId, storeType.toString());
        return combine(data_fs_attrs, data_fs_id);
    }

    private static String createMultipagePreviewId(@NotNull final LanguageWrapper language,
                                                   final long elementId,
                                                   final Store.Type storeType,
                                                   final Object entityId,
                                                   final long tableTemplateId)
    {
        String data_fs_attrs;
        // Example: EN, template 7, entity key 5 and element 42 give attrs
        // {"languageAbbreviation":"EN","templateId":7} and id {"entityId":5,"id":42,"store":...};
        // with template -1 the templateId member is left out.
        if (tableTemplateId == -1)
        {
            data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\"}",
                    language.getAbbreviation());
        }
        else
        {
            data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\",\"templateId\":%d}",
                    language.getAbbreviation(),
                    tableTemplateId);
        }

        // entityId is written via toString without quotes, so a numeric key becomes a JSON number.
        final String data_fs_id = String.format("{\"entityId\":%s,\"id\":%d,\"store\":\"%s\"}",
                entityId.toString(),
                elementId,
                storeType.toString());
        return combine(data_fs_attrs, data_fs_id);
    }

    private static String createDatasetPreviewId(@NotNull final LanguageWrapper language,
                                                 @NotNull final String schemaUid,
                                                 @NotNull final String entityType,
                                                 @NotNull final String content2Id,
                                                 @NotNull final Object entityId,
                                                 final long templateId)
    {
        // templateId is formatted with %s, which for a long gives the same decimal text as %d.
        final String data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\",\"templateId\":%s}",
                language.getAbbreviation(),
                templateId);
        // The store is always CONTENTSTORE, and both callers pass "0" as the content2Id written to
        // the id field.
        final String data_fs_id = String.format("{\"schema\":\"%s\",\"entityType\":\"%s\",\"entityId\":%s,\"id\":%s,\"store\":\"%s\"}",
                schemaUid,
                entityType,
                entityId,
                content2Id,
                Store.Type.CONTENTSTORE.toString());
        return combine(data_fs_attrs, data_fs_id);
    }

    @NotNull
    private static String combine(final String data_fs_attrs, final String data_fs_id)
    {
        // Each inner JSON is Base64-encoded and embedded as a quoted string, then the outer JSON
        // is encoded again; the Base64 alphabet has no comma, colon or quote, which lets decompose
        // split the outer object on those characters.
        return btoa(String.format("{\"data-fs-attrs\":\"%s\",\"data-fs-id\":\"%s\"}", btoa(data_fs_attrs), btoa(data_fs_id)));
    }

    private static Map<String, String> decompose(final String json)
    {
        // Only text wrapped in braces is accepted; anything else throws IllegalArgumentException.
        if (!(json.startsWith("{") && json.endsWith("}")))
        {
            throw new IllegalArgumentException("invalid json string: " + json);
        }

        // Splits on every comma and then each pair on its first colon, e.g. {"id":42,"store":"X"}
        // maps id to 42 and store to X; each part needs a colon, or keyValue[1] is out of bounds.
        final String[] keyValuePairs = json.substring(1, json.length() - 1).split(",");
        final Map<String, String> result = new HashMap<>(keyValuePairs.length);
        for (String entry : keyValuePairs)
        {
            final String[] keyValue = entry.split(":", 2);
            result.put(removeEnclosingQuotes(keyValue[0]), removeEnclosingQuotes(keyValue[1]));
        }
        return result;
    }

    private static String removeEnclosingQuotes(final String s)
    {
        // Strips only when both ends are quotes and the length exceeds one, so a lone quote
        // character stays as is.
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
        {
            return s.substring(1, s.length() - 1);
        }

        return s;
    }

    private static String btoa(@NotNull final String input)
    {
        // Encodes the UTF-8 bytes with the basic Base64 alphabet and padding.
        final String encoded = Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
        return encoded.replaceAll("\n", "");
    }

    private static String atob(@NotNull final String input)
    {
        // Invalid Base64 throws IllegalArgumentException; the decoded bytes are read as UTF-8,
        // matching btoa.
        final byte[] decoded = Base64.getDecoder().decode(input.getBytes());
        return new String(decoded, StandardCharsets.UTF_8);
    }
}
