/*
 * Builds status information for preview elements. A missing descriptor yields an unknown-element
 * result, datasets get dataset info, and every other element gets ID-provider info, with an entity
 * ID taken from the descriptor when it parses as a number. The list overload applies the
 * single-descriptor method to each descriptor in turn. Workflows are calculated on every call,
 * using the caller's mode.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.PreviewIdDescriptor;
import com.galbevo.tpp.api.element.api.IdProviderInfo;
import com.galbevo.tpp.api.element.api.StoreElementInfo;
import com.galbevo.tpp.api.element.impl.DatsetInfoImpl;
import com.galbevo.tpp.api.element.impl.IdProviderInfoImpl;
import com.galbevo.tpp.api.element.impl.StoreElementInfoImpl;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;
import de.galbevo.firstspirit.access.store.pagestore.Page;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusAction {
    /**
     * Method to get the status information of a content element.
     *
     * @param context       Current firstspirit context
     * @param descriptor    PreviewIdDescriptor, can be null
     * @param workflowMode if workflows should be calculated and which.
     * @return the correct StoreElementInfo
     */
    public static @NotNull StoreElementInfo perform(final @NotNull BaseContext context, final @Nullable PreviewIdDescriptor descriptor, final @NotNull WorkflowMode workflowMode) {
        // A null descriptor returns a placeholder result instead of failing.
        if (descriptor == null) {
            return StoreElementInfoImpl.unknownElement();
        }
        final IDProvider element = descriptor.getElement();
        final Language language = descriptor.getLanguage();
        // Children are included only for elements that have a UID whose type equals the page UID
        // type; elements without a UID never include children.
        final boolean createWithChildren = element.hasUid() && element.getUidType() == Page.UID_TYPE;
        // Workflows are always calculated when calling status.
        final boolean calculateWorkflows = true;
        // Datasets are checked first, so for them createWithChildren and the descriptor's entity
        // ID are not used.
        if (element instanceof Dataset) {
            return new DatsetInfoImpl(context, (Dataset) element, language, calculateWorkflows, workflowMode);
        } else {
            IdProviderInfo idProviderInfo = IdProviderInfoImpl.create(context, element, language, createWithChildren, calculateWorkflows, workflowMode);
            final String entityId = descriptor.getEntityId();
            // The entity ID is set only if it parses as a long: "42" becomes 42L, while "abc" is
            // ignored and the info is returned without an entity ID.
            if (entityId != null) {
                try {
                    idProviderInfo.setEntityId(Long.parseLong(entityId));
                    return idProviderInfo;
                } catch (NumberFormatException ex) {///NOSONAR
                }
            }
            return idProviderInfo;
        }
    }

    @NotNull
    public static List<StoreElementInfo> perform(final @NotNull BaseContext context, final @NotNull WorkflowMode workflowMode, final @NotNull PreviewIdDescriptor... descriptors) {
        List<StoreElementInfo> result = new ArrayList<>();
        // Results keep the descriptors' order, one entry each; no descriptors gives an empty list.
        for (PreviewIdDescriptor descriptor : descriptors) {
            result.add(StatusAction.perform(context, descriptor, workflowMode));
        }
        return result;
    }
}
