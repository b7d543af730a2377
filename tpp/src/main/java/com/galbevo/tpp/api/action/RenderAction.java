/*
 * Renders a store element for the preview, either as CaaS Connect JSON when the project has that
 * project app, or through the rendering agent in webedit mode with the project's template set. The
 * entry points take a preview-id descriptor or the site store's start node, and all of them lead
 * to the private render, which falls back to the master language. A dataset is rendered through
 * its table template's preview page reference when one exists, with the dataset's entity
 * identifier passed along, and page-backed elements get their site store folder as renderer
 * context. A missing service or a RuntimeException for a non-section becomes error JSON, while a
 * failing section is retried by rendering its page and extracting the section.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.caasconnect.service.CaasConnectService;
import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.TppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ServiceNotFoundException;
import de.galbevo.firstspirit.access.ServicesBroker;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.project.TemplateSet;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.pagestore.Section;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreFolder;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreRoot;
import de.galbevo.firstspirit.agency.LanguageAgent;
import de.galbevo.firstspirit.agency.RenderingAgent;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.common.GidAgent;
import de.galbevo.or.schema.Entity;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings( {"WeakerAccess", "unused"} )
public class RenderAction
{
    @NotNull
    public static String renderElement(@NotNull final BaseContext context, @Nullable final PreviewIdDescriptor descriptor)
    {
        // A null descriptor renders nothing and returns an empty string; otherwise its element,
        // language and entity are passed on.
        if (descriptor == null)
        {
            return "";
        }
        return render(context, descriptor.getElement(), descriptor.getLanguage(), descriptor.getEntity());
    }

    @NotNull
    public static String renderStartNode(@NotNull final BaseContext context, @Nullable final Language language)
    {
        // The start node is cast to PageRef; with none found StartNodeNotFoundException is thrown
        // instead of rendering.
        final SiteStoreRoot siteStoreRoot = (SiteStoreRoot) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.SITESTORE);
        final PageRef element = (PageRef) siteStoreRoot.findStartNode();

        if (element == null)
        {
            throw new StartNodeNotFoundException();
        }

        return render(context, element, language, null);
    }

    static String render(@NotNull final BaseContext context, @NotNull final IDProvider element, @Nullable final Language language)
    {
        return render(context, element, language, null);
    }

    private static String render(@NotNull final BaseContext context,
                                 @NotNull final IDProvider element,
                                 @Nullable final Language language,
                                 @Nullable Entity entity)
    {
        // A null language means the master language, for both CaaS and normal rendering.
        final Language renderLanguage = language != null ? language : getMasterLanguage(context);
        final Project project = element.getProject();

        String caasJson = null;
        if (Utils.projectContainsProjectApp(context, project, CAAS_CONNECT_MODULE_NAME, CAAS_CONNECT_PROJECT_APP_NAME))
        {
            caasJson = createCaasConnectJson(context, element, renderLanguage);
        }

        // A null result means the project lacks the CaaS app or the service returned null; only
        // then is normal rendering used.
        if (caasJson != null)
        {
            return caasJson;
        }

        final RenderingAgent agent = context.requireSpecialist(RenderingAgent.TYPE);
        final TemplateSet templateSet = RenderUtil.getTemplateSet(element.getProject());
        IDProvider elementToRender = element;
        // A dataset without a preview page reference is rendered as itself.
        if (element instanceof Dataset)
        {
            final Dataset dataset = (Dataset) element;
            final PageRef previewPageRef = dataset.getTableTemplate().getPreviewPageRef();
            if (previewPageRef != null)
            {
                elementToRender = previewPageRef;
            }
            // Overrides any entity passed in, so a dataset always renders with its own entity's
            // identifier.
            entity = dataset.getEntity();
        }

        final RenderingAgent.Renderer renderer = agent.createRenderer(elementToRender);
        // The folder is looked up from the original element, not elementToRender; with no folder
        // the renderer gets no context.
        getFolder(element).ifPresent(renderer::context);
        return renderer.webedit()
                .language(renderLanguage)
                .templateSet(templateSet)
                .datasetIdentifier(entity != null ? entity.getIdentifier() : null)
                .render();
    }

    // Returns the service's JSON for the element, or for a failing section the matching part of
    // its page's JSON ("{}" when no page or no match); a missing service or another
    // RuntimeException yields error JSON.
    @Nullable
    private static String createCaasConnectJson(final BaseContext context, final IDProvider element, final Language language)
    {
        try
        {
            final CaasConnectService service = context.requireSpecialist(ServicesBroker.TYPE)
                    .getService(CaasConnectService.class);
            try
            {
                return service.toJson(element, language.getAbbreviation());
            }
            catch (RuntimeException e)
            {
                if (element instanceof Section<?>)
                {
                    // render the enclosing page and extract the section from its json
                    final Page pageForElement = Utils.lookupPage((Section<?>) element);
                    if (pageForElement == null)
                    {
                        return "{}";
                    }
                    final String json = service.toJson(pageForElement, language.getAbbreviation());
                    return extractSectionJson(context, (Section<?>) element, json);
                }
                return createErrorJson(context, e);
            }
        }
        catch (ServiceNotFoundException e)
        {
            return createErrorJson(context, e);
        }
    }

    // Logs the failure and returns {"error":...,"message":...}; an InvocationTargetException is
    // unwrapped recursively so the message names the underlying cause, and every level is logged.
    @NotNull
    static String createErrorJson(BaseContext context, Throwable throwable)
    {
        TppLogger.logError(context, "failed using caas rendering pipeline - " + throwable, throwable);
        if (throwable instanceof InvocationTargetException)
        {
            return createErrorJson(context, throwable.getCause());
        }
        final JsonObject errorObject = new JsonObject();
        errorObject.addProperty("error", "cannot instantiate caas rendering pipeline");
        errorObject.addProperty("message", throwable.toString());
        return new Gson().toJson(errorObject);
    }

    // Finds the section in its page's CaaS JSON: unwraps a "page" member if present, treats its
    // "children" as bodies and each body's "children" as sections, and returns the first section
    // whose identifier equals the section's GID; no children or no match gives "{}".
    static String extractSectionJson(final BaseContext context, final Section<?> section, final String json)
    {
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        final GidAgent gidAgent = context.requireSpecialist(GidAgent.TYPE);
        final String uuid = gidAgent.getGid(section).toString();

        if (jsonObject.has("page"))
        {
            jsonObject = jsonObject.getAsJsonObject("page");
        }

        if (!jsonObject.has("children"))
        {
            return "{}";
        }

        final JsonArray bodies = jsonObject.getAsJsonArray("children");
        return stream(bodies)
                .filter(e -> e instanceof JsonObject)
                .map(JsonObject.class::cast)
                .map(e -> e.get("children"))
                .filter(e -> e instanceof JsonArray)
                .map(JsonArray.class::cast)
                .flatMap(RenderAction::stream)
                .filter(e -> e instanceof JsonObject)
                .map(JsonObject.class::cast)
                .filter(e -> uuid.equals(getIdentifier(e)))
                .map(e -> new Gson().toJson(e)).findFirst()
                .orElse("{}");
    }

    @Nullable
    private static String getIdentifier(JsonObject e)
    {
        // An entry without an "identifier" member has no identifier and is skipped.
        final JsonElement identifier = e.get("identifier");
        // A non-string identifier counts as none, so such entries never match the GID.
        if (identifier != null && identifier.isJsonPrimitive() && ((JsonPrimitive)identifier).isString())
        {
            return identifier.getAsString();
        }
        return null;
    }

    private static Stream<JsonElement> stream(final Iterable<JsonElement> jsonArray)
    {
        // Sequential stream over the array's elements, used to flatten bodies into their sections.
        return StreamSupport.stream(jsonArray.spliterator(), false);
    }

    @NotNull
    private static Optional<SiteStoreFolder> getFolder(final IDProvider element)
    {
        if (element instanceof PageRef)
        {
            return Optional.of(((PageRef) element).getParentFolder());
        }
        else if (element instanceof Page)
        {
            return Utils.getFirstPageRef((Page) element).map(PageRef::getParentFolder);
        }
        else if (element instanceof Section || element instanceof Body)
        {
            return getFolder(element.getParent());
        }
        else if (element instanceof Dataset)
        {
            final PageRef previewPageRef = ((Dataset) element).getTableTemplate().getPreviewPageRef();
            return Optional.ofNullable(previewPageRef).map(PageRef::getParentFolder);
        }
        return Optional.empty();
    }

    private static Language getMasterLanguage(@NotNull final BaseContext context)
    {
        // Used when render gets no language.
        return context.requireSpecialist(LanguageAgent.TYPE).getMasterLanguage();
    }

    // Thrown by renderStartNode when the site store has no start node.
    public static class StartNodeNotFoundException extends RuntimeException
    {
        private static final long serialVersionUID = 134599361798461482L;
        boolean isException = true;
    }

    // Module and project app names that render checks to decide whether CaaS Connect JSON is
    // produced.
    static final String CAAS_CONNECT_MODULE_NAME = "CaasConnect";
    static final String CAAS_CONNECT_PROJECT_APP_NAME = "CaaS Connect Project App";
}
