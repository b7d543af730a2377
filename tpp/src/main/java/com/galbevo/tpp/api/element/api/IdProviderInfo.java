package com.galbevo.tpp.api.element.api;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDProvider information
 */
public interface IdProviderInfo extends StoreElementInfo {
    /**
     * Returns the store type of represented element.
     *
     * @return store type of element
     */
    @NotNull
    Store.Type getStoreType();

    /**
     * Returns the uid type of this element.
     *
     * @return uid type or null, if element has no uid
     */
    @Nullable
    IDProvider.UidType getUidType();

    /**
     * Returns the store element type of represented element.
     *
     * @return store element type
     */
    @NotNull
    String getElementType();

    /**
     * Returns the id of represented element.
     *
     * @return id
     */
    long getId();

    /**
     * Returns the display name of represented element.
     *
     * @return display name
     */
    @NotNull
    String getDisplayName();

    /**
     * Returns the uid of represented element.
     *
     * @return uid, null if element has no uid
     */
    @Nullable
    String getUid();

    /**
     * Returns true if element is released.
     *
     * @return if element is released
     */
    boolean getReleased();

    /**
     * Returns true if this element supports release.
     *
     * @return true if release is supported
     */
    boolean getSupportsRelease();

    /**
     * Returns workflow info of represented element.
     *
     * @return workflow info
     */
    @NotNull
    WorkflowInfo getWorkflowInfo();

    /**
     * True when the element carries a bookmark, the flag that the toggle-bookmark action switches.
     */
    boolean getBookmark();

    /**
     * Sets the id of the entity the element is shown with.
     */
    void setEntityId(long entityId);

    /**
     * Returns the id of the entity the element is shown with, -1 if none.
     */
    long getEntityId();
}
