// Stand-in for the host (not the module): the bookmark agent with the current user's groups.
package standin;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.client.bookmark.BookmarkAgent;
import de.galbevo.firstspirit.client.bookmark.BookmarkGroup;
import de.galbevo.firstspirit.client.bookmark.IDProviderBookmark;

import java.util.ArrayList;
import java.util.List;

final class Bookmarks implements BookmarkAgent {
    private final Host host;

    Bookmarks(Host host) { this.host = host; }

    @Override public BookmarkGroup getDefaultGroup() { return host.project.user.bookmarkGroups.get(0); }
    @Override public List<BookmarkGroup> getGroups() { return new ArrayList<>(host.project.user.bookmarkGroups); }

    public static final class Group implements BookmarkGroup {
        final String name;
        final List<Mark> marks = new ArrayList<>();

        Group(String name) { this.name = name; }

        /** Adds a saved bookmark (for building the sample). */
        public void bookmark(IDProvider element, boolean master) {
            Mark mark = new Mark(this);
            mark.setElement(element);
            mark.setMaster(master);
            mark.setName(element.getName());
            mark.save();
        }

        @Override public <T> T createBookmark(Class<T> type) { return type.cast(new Mark(this)); }

        @Override public <T> List<T> getBookmarks(Class<T> type) {
            List<T> result = new ArrayList<>();
            for (Mark mark : marks) if (type.isInstance(mark)) result.add(type.cast(mark));
            return result;
        }
    }

    static final class Mark implements IDProviderBookmark {
        private final Group group;
        IDProvider element;
        boolean master;
        String name;

        Mark(Group group) { this.group = group; }

        @Override public void delete() { group.marks.remove(this); }
        @Override public IDProvider getElement() { return element; }
        @Override public boolean isMaster() { return master; }
        @Override public void save() { if (!group.marks.contains(this)) group.marks.add(this); }
        @Override public void setElement(IDProvider element) { this.element = element; }
        @Override public void setMaster(boolean master) { this.master = master; }
        @Override public void setName(String name) { this.name = name; }
    }
}
