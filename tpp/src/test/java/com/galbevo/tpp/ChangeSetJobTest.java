/*
 * Checks the request_change_set action, which takes a list of preview ids and returns those whose
 * elements were saved since their last release. Starting from the released sample project, the
 * test saves one section twice and expects its id exactly once. The two other entries in the list
 * never appear in any result.
 */
package com.galbevo.tpp;

import com.google.gson.JsonArray;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Which shown elements changed since their last release. */
class ChangeSetJobTest {
    @Test
    void requestChangeSet() {
        // Each edit action opens a form; one key=value line answers it, and an empty line ends it.
        TestHost t = new TestHost("headline=Hi\n\nheadline=Two\n\n");
        String intro = t.previewId("pagestore", 22, "EN");
        List<String> shown = List.of(intro, t.previewId("pagestore", 23, "EN"), t.previewId("pagestore", 24, "EN"), "custom:teaser", "bm9uc2Vuc2U=");
        assertEquals(0, t.ok("action", "request_change_set", "previewIds", shown).getAsJsonArray("object").size(), "released at start");
        t.ok("action", "edit", "previewId", intro);
        t.ok("action", "edit", "previewId", intro);
        JsonArray changed = t.ok("action", "request_change_set", "previewIds", shown).getAsJsonArray("object");
        assertEquals(1, changed.size(), "two saves, listed once: " + changed);
        assertEquals(intro, changed.get(0).getAsString());
        // A single string instead of a list is expected to give an empty result, even though that
        // element was changed.
        assertEquals(0, t.ok("action", "request_change_set", "previewIds", intro).getAsJsonArray("object").size(), "not a list");
    }
}
