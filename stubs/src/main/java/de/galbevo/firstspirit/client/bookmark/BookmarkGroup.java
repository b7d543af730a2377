// Stand-in for the host's API (not the module): a group of bookmarks.
package de.galbevo.firstspirit.client.bookmark;

import java.util.List;

public interface BookmarkGroup {

    <T> T createBookmark(Class<T> type);

    <T> List<T> getBookmarks(Class<T> type);
}
