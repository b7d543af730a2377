/*
 * Builds the serialized status of a content-store dataset. It gathers everything
 * IdProviderInfoImpl needs from the dataset in one constructor call and then adds the id of the
 * dataset's entity.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.BookmarkUtil;
import com.galbevo.tpp.api.action.Utils;
import com.galbevo.tpp.api.action.WorkflowMode;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.contentstore.Dataset;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of a content-store dataset: its element info without children, with the id of its entity.
 */
public class DatsetInfoImpl extends IdProviderInfoImpl {

    /**
     * The language falls back to the project's master language for the stored info, but
     * getDisplayName and WorkflowInfoImpl.create still receive the original argument, which may be
     * null.
     */
    public DatsetInfoImpl(@NotNull BaseContext context, @NotNull Dataset dataset, @Nullable Language language, boolean calculateWorkflows, @NotNull WorkflowMode workflowMode) {
        // Uid and uid type are passed only when the dataset has a uid, and are otherwise both
        // null. A dataset without release support counts as released, so the flag is true whenever
        // isReleaseSupported is false. The children are always an empty list.
        super(dataset.getName(), language != null ? language : dataset.getProject().getMasterLanguage(), PermissionInfoImpl.create(dataset), Collections.emptyList(),
                dataset.getStore().getType(), dataset.hasUid() ? dataset.getUidType() : null, dataset.getElementType(), dataset.getId(), dataset.getDisplayName(language),
                dataset.hasUid() ? dataset.getUid() : null, !dataset.isReleaseSupported() || dataset.isReleased(), dataset.isReleaseSupported(),
                WorkflowInfoImpl.create(context, dataset, language, calculateWorkflows, workflowMode), BookmarkUtil.isBookmarked(context, dataset));
        // The entity id is not a constructor argument, so it is set after the super call;
        // Utils.getEntityId derives it from the dataset's entity.
        setEntityId(Utils.getEntityId(dataset.getEntity()));
    }
}
