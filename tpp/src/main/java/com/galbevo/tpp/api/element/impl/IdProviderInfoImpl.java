/*
 * Turns a store element into its serializable metadata: name, permissions, store and uid details,
 * release state, workflows, bookmark flag, language and optional children. create reads all values
 * from the element and builds children only for pages when asked. It then returns a PageInfoImpl
 * for a page, adding the preview ids of the page references that point at it, or this class for
 * any other element. Children of a page are BodyInfo entries, which in turn hold template entries
 * built without children. The entity id starts at -1 and changes only through setEntityId.
 */
package com.galbevo.tpp.api.element.impl;

import com.galbevo.tpp.api.action.BookmarkUtil;
import com.galbevo.tpp.api.action.CreatePreviewIdAction;
import com.galbevo.tpp.api.action.WorkflowMode;
import com.galbevo.tpp.api.element.api.IdProviderInfo;
import com.galbevo.tpp.api.element.api.PermissionInfo;
import com.galbevo.tpp.api.element.api.StoreElementInfo;
import com.galbevo.tpp.api.element.api.WorkflowInfo;
import com.google.gson.annotations.SerializedName;

import de.galbevo.common.util.Listable;
import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.pagestore.Body;
import de.galbevo.firstspirit.access.store.pagestore.Page;
import de.galbevo.firstspirit.access.store.sitestore.PageRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IdProviderInfoImpl extends StoreElementInfoImpl implements IdProviderInfo {

    @SerializedName("storeType")
    private final Store.Type _storeType;
    @SerializedName("uidType")
    private final IDProvider.UidType _uidType;
    @SerializedName("elementType")
    private final String _elementType;
    @SerializedName("id")
    private final long _id;
    @SerializedName("displayName")
    private final String _displayName;
    @SerializedName("uid")
    private final String _uid;
    @SerializedName("released")
    private final boolean _released;
    @SerializedName("releaseSupported")
    private final boolean _supportsRelease;
    @SerializedName("workflows")
    private final WorkflowInfo _workflowInfo;

    @SerializedName("language")
    private final String _language;

    @SerializedName("bookmark")
    private final boolean _bookmark;

    /**
     * Not final, unlike the other fields, because setEntityId may replace it after construction;
     * it is -1 until then.
     */
    @SerializedName("entityId")
    private long _entityId;

    @NotNull
    public static IdProviderInfo create(@NotNull BaseContext context, @NotNull IDProvider element, @Nullable Language language, boolean createWithChildren, boolean calculateWorkflows, @NotNull WorkflowMode workflowMode) {
        final String name = element.getName();
        final PermissionInfo permissionInfo = PermissionInfoImpl.create(element);
        final Store.Type storeType = element.getStore().getType();
        // uid and uidType stay null for elements without a uid, and the constructor accepts both
        // as nullable.
        String uid = null;
        IDProvider.UidType uidType = null;
        if (element.hasUid()) {
            uid = element.getUid();
            uidType = element.getUidType();
        }
        final String elementType = element.getElementType();
        final long id = element.getId();
        final String displayName = element.getDisplayName(language);
        final boolean releaseSupported = element.isReleaseSupported();
        // Elements that don't support release count as released, so such an element serializes as
        // released=true with releaseSupported=false.
        boolean released = true;
        if (releaseSupported) {
            released = element.isReleased();
        }
        Collection<StoreElementInfo> children = Collections.emptyList();
        // Children are built only for pages with createWithChildren set; every other element, and
        // any page without that flag, gets an empty list.
        if (createWithChildren && element instanceof Page) {
            children = buildPageChildren(context, element, language, workflowMode);
        }
        // A null language falls back to the project's master language for the serialized language
        // and for the preview ids, while the display name and the workflow info still receive the
        // language as given, which may be null.
        final Language safeLanguage = language != null ? language : element.getProject().getMasterLanguage();
        final boolean isBookmarked = BookmarkUtil.isBookmarked(context, element);

        // Workflow info is built for every element; calculateWorkflows and workflowMode are passed
        // to WorkflowInfoImpl unchanged.
        final WorkflowInfoImpl workflowInfo = WorkflowInfoImpl.create(context, element, language, calculateWorkflows, workflowMode);
        // For a page, incoming references are kept only where isType(2) holds and the referenced
        // element is a non-null PageRef whose page has the same uid as this page; each one becomes
        // a preview id in the fallback language.
        if (element instanceof Page) {
            // preview ids of all PageRefs referencing this page
            final List<String> pageRefs = Stream.of(element.getIncomingReferences()).filter(r -> r.isType(2)).map(ReferenceEntry::getReferencedElement).filter(Objects::nonNull)
                    .filter(e -> e instanceof PageRef).map(e -> (PageRef) e).filter(e -> e.getPage().getUid().equals(element.getUid()))
                    .map(e -> CreatePreviewIdAction.getPreviewId(context, e, safeLanguage))
                    .collect(Collectors.toList());
            return new PageInfoImpl(name, safeLanguage, permissionInfo, children, storeType, uidType, elementType, id, displayName, uid, released, releaseSupported, workflowInfo, isBookmarked, pageRefs);
        } else {
            return new IdProviderInfoImpl(name, safeLanguage, permissionInfo, children, storeType, uidType, elementType, id, displayName, uid, released, releaseSupported, workflowInfo, isBookmarked);
        }
    }

    /**
     * Builds one BodyInfo for each Body child of the element, in the order the element lists them.
     */
    @NotNull
    private static Collection<StoreElementInfo> buildPageChildren(@NotNull BaseContext context, @NotNull IDProvider element, @Nullable Language language, @NotNull WorkflowMode workflowMode) {
        final Collection<StoreElementInfo> result = new ArrayList<>();
        final Listable<Body> bodies = element.getChildren(Body.class);
        for (Body body : bodies) {
            result.add(BodyInfo.create(context, language, workflowMode, body));
        }
        return result;
    }

    /**
     * Package-private so that PageInfoImpl can extend it; the language is stored only as its
     * abbreviation, and the entity id is set to -1.
     */
    IdProviderInfoImpl(@NotNull String name, @NotNull Language language, @NotNull PermissionInfo permissionInfo, @NotNull Collection<StoreElementInfo> children,
                       @NotNull Store.Type storeType, @Nullable IDProvider.UidType uidType, @NotNull String elementType, long id, @NotNull String displayName, @Nullable String uid,
                       boolean released, boolean supportsRelease, @NotNull WorkflowInfo workflowInfo, boolean bookmark) {
        super(name, permissionInfo, children);
        _language = language.getAbbreviation();
        _storeType = storeType;
        _uidType = uidType;
        _elementType = elementType;
        _id = id;
        _displayName = displayName;
        _uid = uid;
        _released = released;
        _supportsRelease = supportsRelease;
        _workflowInfo = workflowInfo;
        _bookmark = bookmark;
        _entityId = -1;
    }

    @Override
    @NotNull
    public Store.Type getStoreType() {
        return _storeType;
    }

    @Override
    @Nullable
    public IDProvider.UidType getUidType() {
        return _uidType;
    }

    @Override
    @NotNull
    public String getElementType() {
        return _elementType;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    @Nullable
    public String getUid() {
        return _uid;
    }

    @Override
    public boolean getReleased() {
        return _released;
    }

    @Override
    public boolean getSupportsRelease() {
        return _supportsRelease;
    }

    @Override
    @NotNull
    public WorkflowInfo getWorkflowInfo() {
        return _workflowInfo;
    }

    @Override
    public boolean getBookmark() {
        return _bookmark;
    }

    /**
     * The only mutator; it changes the value serialized under entityId, which create leaves at -1.
     */
    @Override
    public void setEntityId(long value) {
        _entityId = value;
    }

    @Override
    public long getEntityId() {
        return _entityId;
    }
}
