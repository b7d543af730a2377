// Stand-in for the host's API (not the module): an element with an id.
package de.galbevo.firstspirit.access.store;

import de.galbevo.common.util.Listable;
import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.access.ReferenceEntry;
import de.galbevo.firstspirit.access.Task;
import de.galbevo.firstspirit.access.User;
import de.galbevo.firstspirit.access.project.Project;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import de.galbevo.firstspirit.storage.Revision;

public interface IDProvider extends StoreElement {

    enum UidType {
        PAGESTORE, SITESTORE, CONTENTSTORE, MEDIASTORE, GLOBALSTORE, TEMPLATESTORE, WORKFLOW
    }

    long getId();

    String getUid();

    boolean hasUid();

    UidType getUidType();

    String getName();

    String getElementType();

    String getDisplayName(Language language);

    void setDisplayName(Language language, String displayName);

    @Override
    IDProvider getParent();

    int getChildIndex(IDProvider child);

    <T> Listable<T> getChildren(Class<T> type);

    <T> Listable<T> getChildren(Class<T> type, boolean recursive);

    boolean isFolder();

    Store getStore();

    Project getProject();

    Permission getPermission();

    ReferenceEntry[] getIncomingReferences();

    ReferenceEntry[] getOutgoingReferences();

    boolean hasIncomingReferences();

    Revision getRevision();

    Revision getReleaseRevision();

    boolean isReleaseSupported();

    boolean isReleased();

    Task getTask();

    boolean isWorkflowAllowed(Workflow workflow, User user);

    boolean isLocked();

    void setLock(boolean lock) throws LockException, ElementDeletedException;

    void setLock(boolean lock, boolean recursive) throws LockException, ElementDeletedException;

    void moveChild(IDProvider child);

    void moveChild(IDProvider child, int index) throws LockException, ElementMovedException;

    void refresh();

    void delete() throws LockException;
}
