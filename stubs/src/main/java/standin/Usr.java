// Stand-in for the host (not the module): a user with bookmark groups.
package standin;

import de.galbevo.firstspirit.access.User;

import java.util.ArrayList;
import java.util.List;

public final class Usr implements User {
    public final String name;
    /** The user's bookmark groups; the first is the default group. */
    public final List<Bookmarks.Group> bookmarkGroups = new ArrayList<>();

    public Usr(String name) {
        this.name = name;
        bookmarkGroups.add(new Bookmarks.Group("Favourites"));
    }

    @Override public String toString() { return name; }
}
