/*
 * Extends the element metadata with the preview ids of the page references that point at a page.
 * IdProviderInfoImpl.create builds it for Page elements, computing the id list first and passing
 * every other value straight through to the parent constructor.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.element.api.PageInfo;
import com.galbevo.tpp.api.element.api.PermissionInfo;
import com.galbevo.tpp.api.element.api.StoreElementInfo;
import com.galbevo.tpp.api.element.api.WorkflowInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PageInfoImpl extends IdProviderInfoImpl implements PageInfo {
    /**
     * Serialized as pageRefs; it holds the very list passed to the constructor, so later changes
     * to that list would show here.
     */
    @SerializedName("pageRefs")
    @NotNull
    List<String> _pageRefs;

    /**
     * Package-private, so only classes in this package can build it.
     */
    PageInfoImpl(@NotNull String name, @NotNull Language language, @NotNull PermissionInfo permissionInfo, @NotNull Collection<StoreElementInfo> children, @NotNull Store.Type storeType, @Nullable IDProvider.UidType uidType, @NotNull String elementType, long id, @NotNull String displayName, @Nullable String uid, boolean released, boolean releaseSupported, @NotNull WorkflowInfo workflowInfo, boolean isBookmarked, @NotNull List<String> pageRefs) {
        super(name, language, permissionInfo, children, storeType, uidType, elementType, id, displayName, uid, released, releaseSupported, workflowInfo, isBookmarked);
        _pageRefs = pageRefs;
    }

    /**
     * Get the preview ids of the PageRefs referencing this page
     */
    @Override
    @NotNull
    public List<String> getPageRefs() {
        return _pageRefs;
    }
}
