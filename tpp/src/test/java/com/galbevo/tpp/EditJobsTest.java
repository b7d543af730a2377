/*
 * Drives the edit, edit_meta_data, show_comparison_dialog, translation and crop_image actions.
 * Judging by the asserted results, each TestHost is built with a string of dialog answers that are
 * used in order. The html helper turns a JSON null "object" (a cancelled dialog, or no dialog at
 * all) into Java null. The error helper asserts the error flag and returns its message. cropAction
 * calls CropImage directly with a host context, bypassing the action API. Each test uses up its
 * answers in the order its calls open dialogs, so reordering the calls shifts which answer each
 * dialog gets.
 */
package com.galbevo.tpp;

import com.galbevo.tpp.api.action.CropImage;
import com.google.gson.JsonObject;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Edit, meta data, comparison, translation and crop dialogs, and the CropAction component. */
class EditJobsTest {
    static String html(JsonObject result) { return result.get("object").isJsonNull() ? null : result.get("object").getAsString(); }

    /**
     * Used with t.api, not t.ok, because these calls must fail, and the message is read from the
     * nested "object".
     */
    static String error(JsonObject result) {
        assertTrue(result.get("error").getAsBoolean(), result.toString());
        return result.getAsJsonObject("object").get("message").getAsString();
    }

    @Test
    void edit() {
        // The answers fill the headline, then the title, and the third dialog is cancelled.
        TestHost t = new TestHost("headline=Hi\n\ntitle=Hallo Welt\n\ncancel\n");
        String section = html(t.ok("action", "edit", "previewId", t.previewId("pagestore", 22, "EN")));
        assertTrue(section.contains(">Hi<") && section.contains(">Our products &amp; services.<"), section);
        // Site store page ref 29 opens the form of the page it points to, so the title answer
        // shows up in its render.
        assertTrue(html(t.ok("action", "edit", "previewId", t.previewId("sitestore", 29, "DE"))).contains(">Hallo Welt<"), "a page ref edits its page");
        assertNull(html(t.ok("action", "edit", "previewId", t.previewId("pagestore", 22, "EN"))), "cancelled");
        assertNull(html(t.ok("action", "edit", "previewId", t.previewId("pagestore", 18, "EN"))), "folder");
        assertNull(html(t.ok("action", "edit", "previewId", t.previewId("mediastore", 17, "EN"))), "media");
        // Three prompts: the two edits and the cancelled one; the folder and the media element
        // open none.
        assertEquals(3, t.prompts().split("\n").length, "no dialog for folder or media: " + t.prompts());
    }

    @Test
    void editReferencedDataset() {
        // The field name has a dataset prefix, so the answer reaches the dataset that page 46
        // refers to.
        TestHost t = new TestHost("dataset.name=Berlin Mitte\n\n");
        IDProvider facts = t.project.store(Store.Type.PAGESTORE).getStoreElement(46);
        // Reads the revision before the edit, to prove afterwards that only the dataset was saved.
        long revision = facts.getRevision().getId();
        String html = html(t.ok("action", "edit", "previewId", t.previewId("pagestore", 46, "EN")));
        assertTrue(html.contains(">Berlin Mitte<"), "changed through the referenced dataset (index record 49): " + html);
        assertEquals(revision, facts.getRevision().getId(), "the page itself is not saved");
    }

    @Test
    void editMetaData() {
        TestHost t = new TestHost("author=Ann\n\ncancel\n");
        assertTrue(html(t.ok("action", "edit_meta_data", "previewId", t.previewId("sitestore", 29, "EN"))).contains("data-page-ref=\"homepage\""));
        assertNull(html(t.ok("action", "edit_meta_data", "previewId", t.previewId("pagestore", 22, "EN"))));
    }

    @Test
    void comparisonDialog() {
        // Edits the headline first, then answers the comparison dialog with "restore", and then
        // closes it with an empty answer.
        TestHost t = new TestHost("headline=Hi\n\nrestore\n\n");
        String intro = t.previewId("pagestore", 22, "EN");
        t.ok("action", "edit", "previewId", intro);
        assertTrue(html(t.ok("action", "show_comparison_dialog", "previewId", intro)).contains(">Hello<"), "restored");
        assertNull(html(t.ok("action", "show_comparison_dialog", "previewId", intro)), "closed");
        // A media element cannot be compared, so the call fails with the DataProvider message.
        assertTrue(error(t.api("action", "show_comparison_dialog", "previewId", t.previewId("mediastore", 17, "EN"))).contains("not a DataProvider"));
    }

    @Test
    void translation() {
        TestHost t = new TestHost("ok\n");
        String german = t.previewId("pagestore", 22, "DE");
        // The source is given in lower case; the DE preview gets the English texts copied in, with
        // no German left.
        String html = html(t.ok("action", "translation", "previewId", german, "source", "en", "target", "DE"));
        assertTrue(html.contains(">Hello<") && html.contains(">Our products &amp; services.<") && !html.contains("Hallo"), html);
        assertEquals("missing parameter value 'source'", error(t.api("action", "translation", "previewId", german, "target", "DE")));
        // An abbreviation that is not a project language is rejected before any dialog opens.
        assertEquals("invalid language abbreviation: 'XX'", error(t.api("action", "translation", "previewId", german, "source", "XX", "target", "DE")));
    }

    static Object cropAction(TestHost t, Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        // The pairs must alternate key and value; an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
        // Put last, so the host context replaces any "context" key given in the pairs.
        params.put("context", t.host.context());
        return new CropImage().execute(params);
    }

    @Test
    void cropImage() {
        // Five crop dialogs: thumb, the wide-and-thumb list, one cancelled (the empty answer),
        // then the two direct CropImage calls.
        TestHost t = new TestHost("crop\ncrop\n\ncrop\ncrop\n");
        String logo = t.previewId("mediastore", 17, "EN");
        assertEquals("/media/logo_thumb.png", html(t.ok("action", "crop_image", "previewId", logo, "resolution", "thumb")));
        // With a list of resolutions, the first one (wide) names the result file.
        assertEquals("/media/logo_wide.png", html(t.ok("action", "crop_image", "previewId", logo, "resolution", List.of("wide", "thumb"))));
        assertNull(html(t.ok("action", "crop_image", "previewId", logo)), "cancelled");
        assertEquals("/media/logo_wide.png", cropAction(t, "previewId", logo, "resolution", "wide"));
        // Addressed by uid and language with no resolution, the result is the ORIGINAL file.
        assertEquals("/media/logo_ORIGINAL.png", cropAction(t, "uid", "logo", "language", "DE"));
        assertNull(cropAction(t), "neither previewId nor uid");
    }
}
