// Stand-in for the host's API (not the module): the user's bookmark groups.
package de.galbevo.firstspirit.client.bookmark;

import de.galbevo.firstspirit.agency.SpecialistType;
import java.util.List;

public interface BookmarkAgent {

    SpecialistType<BookmarkAgent> TYPE = new SpecialistType<>();

    BookmarkGroup getDefaultGroup();

    List<BookmarkGroup> getGroups();
}
