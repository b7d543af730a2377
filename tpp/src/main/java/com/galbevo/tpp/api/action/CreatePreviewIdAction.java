/*
 * Produces preview id strings by rendering a one-line CMS_VALUE expression in web edit mode, with
 * the site store root as link root and the template set from RenderUtil. The store-name overload
 * of getPreviewId translates the name to a store type, loads the element and delegates to the
 * element-based overload. getDatasetPreviewId loads a page reference, finds the entity through its
 * table template's schema and renders an id for both together. Unknown element or entity ids raise
 * IllegalArgumentException instead of returning null.
 */
package com.galbevo.tpp.api.action;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;
import de.galbevo.firstspirit.access.store.sitestore.SiteStoreRoot;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import de.galbevo.firstspirit.agency.RenderingAgent;
import de.galbevo.firstspirit.agency.StoreAgent;
import de.galbevo.firstspirit.base.store.StoreType;
import de.galbevo.or.schema.Entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreatePreviewIdAction {

    @NotNull
    public static String getPreviewId(BaseContext context, String storeType, long elementId, Language language) {
        // Null from getElement means the id is not in that store, which is reported as an
        // exception rather than returned.
        final IDProvider storeElement = getElement(context, elementId, getStoreType(storeType));
        if (storeElement == null) {
            throw new IllegalArgumentException("unkown element id: " + elementId);
        }
        return getPreviewId(context, storeElement, language);
    }

    @NotNull
    public static String getDatasetPreviewId(BaseContext context, long pageRefId, long entityId, Language language) {
        // The id is expected to name a PageRef in the site store; its content projection
        // parameters supply the table template.
        final PageRef pageRef = (PageRef) getElement(context, pageRefId, Store.Type.SITESTORE);
        if (pageRef == null) {
            throw new IllegalArgumentException("unkown element id: " + pageRefId);
        }
        final TableTemplate tableTemplate = pageRef.getContent2Params().getTableTemplate();
        // The entity is looked up in the schema's session by the template's entity type name and
        // the given id.
        final Entity entity = tableTemplate.getSchema().getSession().find(tableTemplate.getEntityType().getName(), entityId);
        if (entity == null) {
            throw new IllegalArgumentException("unkown entity id: " + entityId);
        }
        final RenderingAgent renderingAgent = context.requireSpecialist(RenderingAgent.TYPE);
        // Renders a previewId expression with both element and entity so the id points at the
        // dataset within that page reference; links are resolved from the site store root.
        return renderingAgent
                .createRenderer("$CMS_VALUE(previewId(element:storeElement, entity:entity))$")
                .linkRoot((SiteStoreRoot) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.SITESTORE))
                .webedit()
                .language(language)
                .additionalContext("storeElement", pageRef)
                .additionalContext("entity", entity)
                .templateSet(RenderUtil.getTemplateSet(pageRef.getProject()))
                .render();
    }

    @NotNull
    public static String getPreviewId(BaseContext context, IDProvider storeElement, Language language) {
        // The only expression variable is storeElement, and the template set comes from the
        // element's own project, so elements of any supported store share this path.
        final SiteStoreRoot siteStoreRoot = (SiteStoreRoot) context.requireSpecialist(StoreAgent.TYPE).getStore(Store.Type.SITESTORE);
        final RenderingAgent renderingAgent = context.requireSpecialist(RenderingAgent.TYPE);
        return renderingAgent.createRenderer("$CMS_VALUE(previewId(element:storeElement))$").linkRoot(siteStoreRoot)
                .webedit()
                .language(language)
                .additionalContext("storeElement", storeElement)
                .templateSet(RenderUtil.getTemplateSet(storeElement.getProject()))
                .render();
    }

    @NotNull
    private static Store.Type getStoreType(String storeType) {
        final StoreType type = StoreType.forName(storeType);
        final Store.Type fsStoreType;
        if (type == StoreType.PAGE) {
            fsStoreType = Store.Type.PAGESTORE;
        } else if (type == StoreType.CONTENT) {
            fsStoreType = Store.Type.CONTENTSTORE;
        } else if (type == StoreType.SITE) {
            fsStoreType = Store.Type.SITESTORE;
        } else if (type == StoreType.MEDIA) {
            fsStoreType = Store.Type.MEDIASTORE;
        } else if (type == StoreType.GLOBAL) {
            fsStoreType = Store.Type.GLOBALSTORE;
        } else {
            throw new IllegalArgumentException("unsupported store type " + storeType);
        }
        return fsStoreType;
    }

    @Nullable
    private static IDProvider getElement(BaseContext context, long id, Store.Type fsStoreType) {
        return context.requireSpecialist(StoreAgent.TYPE).getStore(fsStoreType).getStoreElement(id);
    }
}
