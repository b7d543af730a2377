// Stand-in for the host's API (not the module): a project revision.
package de.galbevo.firstspirit.storage;

import java.io.IOException;

public interface Revision {

    long getCommitOrCreationTime();

    long getId();

    RevisionMetaData getMetaData() throws IOException;
}
