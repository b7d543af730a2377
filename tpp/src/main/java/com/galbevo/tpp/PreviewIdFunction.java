/*
 * Builds preview ids and reads them back. Each id holds two small JSON objects, one with the
 * language and optional template and one with the element, store and optional entity, each Base64
 * encoded and wrapped in a second Base64-encoded JSON object. Scripts call execute, which resolves
 * the element from its parameters or from the generation context and hands it to getPreviewId.
 * fsid2previewid builds the same ids from plain parameter values. Every route ends in one of three
 * builders and then combine, which toMap and decode reverse via atob and decompose.
 */
package com.galbevo.tpp;

import com.galbevo.moddev.components.annotations.PublicComponent;
import com.galbevo.tpp.api.action.Utils;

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
import de.galbevo.firstspirit.agency.StoreAgent;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Function implementation to calculate the previewId
 * </p>
 */
@PublicComponent(name = "Preview-ID-Function")
public class PreviewIdFunction implements Executable {

  /**
   * Parameter keys read by execute; fsid2previewid reads its own literal keys instead.
   */
  static final String PARAM_CONTEXT = "context";
  static final String PARAM_ELEMENT = "element";
  static final String PARAM_ENTITY = "entity";
  static final String PARAM_LANGUAGE = "language";

  public PreviewIdFunction() {
    // empty constructor
  }

  @NotNull
  public String execute(Map<String, Object> params, Writer writer, Writer errorWriter) {
    return execute(params);
  }

  /**
   * A GenerationContext under "context" is needed whenever language or element is missing, since
   * both fall back to it. An element that cannot be resolved yields an empty string.
   */
  @NotNull
  public String execute(Map<String, Object> params) {
    GenerationContext context = (GenerationContext) params.get(PARAM_CONTEXT);
    Language language = (Language) params.get(PARAM_LANGUAGE);
    if (language == null) {
      language = context.getLanguage();
    }

    IDProvider element = getElement(context, params.get(PARAM_ELEMENT));
    if (element == null) {
      return "";
    }

    Entity entity = (Entity) params.get(PARAM_ENTITY);
    return getPreviewId(element, language, entity);
  }

  /**
   * A TargetReference is resolved to its target. Any other non-IDProvider value is logged as a
   * warning and yields null.
   */
  @Nullable
  private IDProvider getElement(GenerationContext context, Object element) {
    if (element == null) {
      //detect default element from context
      return getElementFromContext(context);
    }
    if (element instanceof TargetReference) {
      return ((TargetReference) element).get();
    }
    if (element instanceof IDProvider) {
      return (IDProvider) element;
    }

    context.logWarning("unsupported type for parameter 'element': " + element.getClass().getName());
    return null;
  }


  /**
   * A Dataset takes precedence over the entity argument and gets a content-store id built from its
   * own table template and entity. Otherwise a non-null entity gives a multipage id keyed by the
   * entity's first key value, and anything else gets the plain id and store type.
   */
  public String getPreviewId(@NotNull final IDProvider element, @NotNull Language language, @Nullable final Entity entity) {
    if (element instanceof Dataset) {
      // dataset
      Dataset dataset = (Dataset) element;
      TableTemplate tableTemplate = dataset.getTableTemplate();
      Schema schema = tableTemplate.getSchema();
      return createDatasetPreviewId(LanguageWrapper.from(language), schema.getUid(), tableTemplate.getEntityType().getName(), "0",
          Utils.getEntityId(dataset.getEntity()), tableTemplate.getId());
    }
    if (entity != null) {
      long tableTemplateId = getTableTemplateId(element, entity);
      return createMultipagePreviewId(LanguageWrapper.from(language), element.getId(), element.getStore().getType(), entity.getKeyValue().getValue(0), tableTemplateId);
    }
    //singlepage, or unknown
    return createPreviewId(LanguageWrapper.from(language), element.getId(), element.getStore().getType());
  }

  /**
   * Uses the element itself if it is a Content2Section, else the first Content2Section found
   * recursively under a Page or a PageRef's page. Its template id counts only when the entity type
   * names match; otherwise -1 is returned.
   */
  private long getTableTemplateId(IDProvider element, Entity entity) {
    // try to detect the table-template-Id
    Content2Section content2Section = null;
    if (element instanceof Content2Section) {
      content2Section = (Content2Section) element;
    } else {
      Page page = null;
      if (element instanceof Page) {
        page = (Page) element;
      } else if (element instanceof PageRef) {
        page = ((PageRef) element).getPage();
      }

      if (page != null) {
        content2Section = page.getChildren(Content2Section.class, true).getFirst();
      }
    }

    if (content2Section != null) {
      TableTemplate tableTemplate = content2Section.getTemplate();
      if (entity.getEntityType().getName().equals(tableTemplate.getEntityType().getName())) {
        return tableTemplate.getId();
      }
    }
    return -1L;
  }


  /**
   *
   * @param context context of current script execution
   * @param params set of required parameters to calculate the previewId
   * @return the previewId, or an empty string if language or store is missing
   */
  public static String fsid2previewid(final BaseContext context, final Map<String, Object> params) {
    // Language and store are mandatory; the other parameters are needed only by the branch that
    // reads them.
    String languageAbbreviation = toString(params.get("language"));
    String storeName = toString(params.get("store"));
    if (languageAbbreviation == null || storeName == null) {
      return "";
    }

    String entityId = toString(params.get("contentId"));
    final LanguageWrapper language = LanguageWrapper.from(languageAbbreviation);

    // Without contentId, "id" must be present and numeric, or requireNonNull or parseLong throws.
    // The store name is upper-cased with the root locale before Store.Type.forName.
    if (entityId == null) {
      // singe- and multipage
      long elementId = Long.parseLong(Objects.requireNonNull(toString(params.get("id"))));
      Store.Type storeType = Store.Type.forName(storeName.toUpperCase(Locale.ROOT));
      return createPreviewId(language, elementId, storeType);
    } else {
      // dataset-page
      StoreAgent storeAgent = context.requireSpecialist(StoreAgent.TYPE);
      // The "template" id is looked up in the template store to supply schema uid and entity type;
      // contentId goes in unchanged as the entity id.
      long templateId = Long.parseLong(Objects.requireNonNull(toString(params.get("template"))));
      TableTemplate template = (TableTemplate) storeAgent.getStore(Store.Type.TEMPLATESTORE, false).getStoreElement(templateId);

      return createDatasetPreviewId(
          language,
          template.getSchema().getUid(),
          template.getEntityType().getName(),
          "0",
          entityId,
          templateId);
    }
  }

  /**
   * Decodes the outer object, then decodes and decomposes both inner values and merges their keys
   * into one flat map, e.g. languageAbbreviation, id and store for a plain id.
   */
  @NotNull
  public static Map<String, String> toMap(String previewId) {
    String json = atob(previewId);
    Map<String, String> result = new HashMap<>(3);
    Map<String, String> outer = decompose(json);
    for (Map.Entry<String, String> entry : outer.entrySet()) {
      String innerJson = atob(entry.getValue());
      Map<String, String> innerKeys = decompose(innerJson);
      result.putAll(innerKeys);
    }
    return result;
  }

  /**
   * Inlines the decoded inner objects under their original keys; the outer object must contain
   * both keys.
   */
  @NotNull
  static String decode(String previewId) {
    StringBuilder result = new StringBuilder();
    String json = atob(previewId);
    Map<String, String> outer = decompose(json);
    result.append('{');
    result.append("\"data-fs-attrs\":").append(atob(outer.get("data-fs-attrs")));
    result.append(',');
    result.append("\"data-fs-id\":").append(atob(outer.get("data-fs-id")));
    result.append('}');
    return result.toString();
  }

  @Nullable
  private static String toString(Object value) {
    if (value != null) {
      return String.valueOf(value);
    }
    return null;
  }

  /**
   * Walks from the innermost template context out through its parents, checking each #this value,
   * and falls back to the context node.
   */
  private IDProvider getElementFromContext(GenerationContext context) {
    Context current = context.getContext();
    while (current != null) {
      Object o = current.getDefinedVariableValue("#this");
      if (o instanceof IDProvider) {
        // Checked before Section, so a Content2Section rendered with exactly one page parameter
        // resolves to the current dataset.
        if (o instanceof Content2Section && context.getPageParams().getSize() == 1) {
          return context.getDataset();
        }
        if (o instanceof Section) {
          return (IDProvider) o;
        } else if (o instanceof Page) {
          return context.getNode();
        }
      } else if (o instanceof DataWrappingFormData) {
        // The form data's owner is fetched reflectively. If the call fails or the owner is no
        // IDProvider, the walk goes on to the parent context.
        Data data = ((DataWrappingFormData) o).getData();
        try {
          o = data.getClass().getMethod("getOwner").invoke(data);
          if (o instanceof IDProvider) {
            return (IDProvider) o;
          }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
          // ignored exception
        }
      }
      current = current.getParentContext();
    }

    return context.getNode();
  }


  /**
   * For language "EN" and element 42 this gives {"languageAbbreviation":"EN"} and
   * {"id":42,"store":...}, where store is the store type's text.
   */
  private static String createPreviewId(final @NotNull LanguageWrapper language, long elementId, Store.Type storeType) {
    final String data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\"}", language.getAbbreviation());
    final String data_fs_id = String.format("{\"id\":%d,\"store\":\"%s\"}", elementId, storeType.toString());
    return combine(data_fs_attrs, data_fs_id);
  }

  private static String createMultipagePreviewId(final @NotNull LanguageWrapper language, long elementId, Store.Type storeType, Object entityId, long tableTemplateId) {
    final String data_fs_attrs;
    // -1 comes from getTableTemplateId and means no matching template, so templateId is left out.
    if (tableTemplateId == -1) {
      data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\"}", language.getAbbreviation());
    } else {
      data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\",\"templateId\":%d}", language.getAbbreviation(), tableTemplateId);
    }
    // entityId is written without quotes, so a numeric key such as 17 stays a JSON number.
    final String data_fs_id = String.format("{\"entityId\":%s,\"id\":%d,\"store\":\"%s\"}", entityId.toString(), elementId, storeType.toString());

    return combine(data_fs_attrs, data_fs_id);
  }

  /**
   * store is always the content store, and id carries content2Id, which both callers pass as "0".
   */
  private static String createDatasetPreviewId(final @NotNull LanguageWrapper language, final @NotNull String schemaUid,
                                               final @NotNull String entityType, final @NotNull String content2Id, final @NotNull Object entityId, final long templateId) {
    final String data_fs_attrs = String.format("{\"languageAbbreviation\":\"%s\",\"templateId\":%s}",
        language.getAbbreviation(), templateId);
    final String data_fs_id = String.format("{\"schema\":\"%s\",\"entityType\":\"%s\",\"entityId\":%s,\"id\":%s,\"store\":\"%s\"}",
        schemaUid, entityType, entityId, content2Id, Store.Type.CONTENTSTORE.toString());
    return combine(data_fs_attrs, data_fs_id);
  }

  /**
   * Each inner JSON is encoded on its own and stored as a string, and the outer JSON is then
   * encoded again; toMap and decode rely on this two-level layout.
   */
  @NotNull
  private static String combine(String data_fs_attrs, String data_fs_id) {
    return btoa(
        String.format("{\"data-fs-attrs\":\"%s\",\"data-fs-id\":\"%s\"}", btoa(data_fs_attrs), btoa(data_fs_id)));
  }

  /**
   * Handles flat objects only: the body is split at every comma and each part at its first colon,
   * so values must not contain commas. For example, {"id":42,"store":"X"} gives id=42 and store=X.
   * Input without enclosing braces throws IllegalArgumentException.
   */
  private static Map<String, String> decompose(String json) {
    if (json.startsWith("{") && json.endsWith("}")) {
      String[] keyValuePairs = json.substring(1, json.length() - 1).split(",");
      Map<String, String> result = new HashMap<>(keyValuePairs.length);
      for (String entry : keyValuePairs) {
        String[] keyValue = entry.split(":", 2);
        result.put(removeEnclosingQuotes(keyValue[0]), removeEnclosingQuotes(keyValue[1]));
      }
      return result;
    }
    throw new IllegalArgumentException("invalid json string: " + json);
  }

  private static String removeEnclosingQuotes(String s) {
    if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  private static String btoa(@NotNull String input) {
    String encoded = Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
    return encoded.replaceAll("\n", ""); //base64 line breaks do not match the js version
  }

  private static String atob(@NotNull String input) {
    byte[] bytes = Base64.getDecoder().decode(input.getBytes());
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /**
   * Lets the builders accept either a Language or a bare abbreviation string.
   */
  private interface LanguageWrapper {

    String getAbbreviation();

    static LanguageWrapper from(final String languageAbbreviation) {
      return () -> languageAbbreviation;
    }

    static LanguageWrapper from(final Language language) {
      // The receiver of a method reference is evaluated when the reference is created, so a null
      // language throws here.
      return language::getAbbreviation;
    }
  }
}
