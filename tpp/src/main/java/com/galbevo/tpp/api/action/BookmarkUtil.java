package com.galbevo.tpp.api.action;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.client.bookmark.BookmarkAgent;
import de.galbevo.firstspirit.client.bookmark.BookmarkGroup;
import de.galbevo.firstspirit.client.bookmark.IDProviderBookmark;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for FirstSpirit Bookmark API.
 */
public class BookmarkUtil {

  /**
   * Checks whether the given element has a <code>master</code> bookmark.
   *
   * @param context the FirstSpirit context
   * @param element the element to be examined
   * @return boolean value indicating whether the given element has a
   * <code>master</code> bookmark
   */
  public static boolean isBookmarked(@NotNull BaseContext context, @NotNull IDProvider element) {
    // Uses requireSpecialist rather than requestSpecialist, so a context without a bookmark agent
    // fails here instead of returning false.
    final BookmarkAgent bookmarkAgent = context.requireSpecialist(BookmarkAgent.TYPE);
    for (final BookmarkGroup group : bookmarkAgent.getGroups()) {
      for (final IDProviderBookmark bookmark : group.getBookmarks(IDProviderBookmark.class)) {
        // A bookmark for the element alone is not enough; only one flagged as master makes the
        // element count as bookmarked, in any group.
        if (element.equals(bookmark.getElement()) && bookmark.isMaster()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Toggles the <code>master</code> flag of the bookmark for the given
   * element. If necessary a bookmark is created.
   *
   * @param context the FirstSpirit context
   * @param element the element to be examined
   * @return boolean value indicating whether a new master bookmark has
   * been created
   */
  public static boolean toggleMasterBookmark(@NotNull BaseContext context, @NotNull IDProvider element) {
    final BookmarkAgent bookmarkAgent = context.requireSpecialist(BookmarkAgent.TYPE);

    // Collects every bookmark of the element across all groups, because the toggle either deletes
    // all of them or reuses one.
    final List<IDProviderBookmark> existingBookmarks = new ArrayList<>();
    boolean masterExists = false;
    for (final BookmarkGroup group : bookmarkAgent.getGroups()) {
      for (final IDProviderBookmark bookmark : group.getBookmarks(IDProviderBookmark.class)) {
        if (element.equals(bookmark.getElement())) {
          existingBookmarks.add(bookmark);
          // One master anywhere is enough to switch the toggle to removal, even if other bookmarks
          // of the element are not masters.
          masterExists = masterExists || bookmark.isMaster();
        }
      }
    }

    // Toggling off deletes every bookmark of the element, including non-master ones, not just the
    // master flag.
    if (masterExists) {
      // remove all bookmarks
      for (final IDProviderBookmark bookmark : existingBookmarks) {
        bookmark.delete();
      }
      return false;
    }

    // Reuses the first bookmark found instead of creating a duplicate; which one that is depends
    // on group and bookmark order.
    if (!existingBookmarks.isEmpty()) {
      // use existing bookmark
      final IDProviderBookmark bookmark = existingBookmarks.get(0);
      bookmark.setMaster(true);
      bookmark.save();
      return true;
    }

    // no bookmark for element; create new bookmark
    final BookmarkGroup bookmarkGroup = bookmarkAgent.getDefaultGroup();
    // New bookmarks always go into the default group, whatever groups already exist.
    final IDProviderBookmark bookmark = bookmarkGroup.createBookmark(IDProviderBookmark.class);
    bookmark.setElement(element);
    bookmark.setMaster(true);
    // The bookmark name is taken from the element name at creation time and is not updated later.
    bookmark.setName(element.getName());
    bookmark.save();
    return true;
  }

}
