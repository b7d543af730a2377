/*
 * Drives the create, delete and bookmark actions through TestHost against the sample project, then
 * checks both the returned HTML or JSON and the resulting store contents. Each TestHost is built
 * with the lines that answer, in order, the dialogs the actions open. The prompts the actions
 * printed are checked afterwards. Helper methods read the rendered HTML, an error message, an
 * element found by uid, and the section names of a body.
 */
package com.galbevo.tpp;

import com.galbevo.tpp.resources.TextResources;
import com.google.gson.JsonObject;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import org.junit.jupiter.api.Test;
import standin.Node;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Create page, sections and datasets, delete, bookmarks. */
class CreateDeleteJobsTest {
    /**
     * Successful actions return their HTML as the string under object; null results from a
     * cancelled dialog are checked with isJsonNull instead.
     */
    static String html(JsonObject result) { return result.get("object").getAsString(); }

    /**
     * Error responses put the exception info under object; only its message field is read here.
     */
    static String message(JsonObject error) { return error.getAsJsonObject("object").get("message").getAsString(); }

    /**
     * Looks up a uid with the uid type of the same name as the store type, for example SITESTORE
     * for the site store.
     */
    static IDProvider find(TestHost t, Store.Type store, String uid) {
        return t.project.store(store).getStoreElement(uid, IDProvider.UidType.valueOf(store.name()));
    }

    /**
     * Lists a body's section names in the store's child order, found by the body's element id, so
     * that placement checks can compare whole lists.
     */
    static List<String> names(TestHost t, long bodyId) {
        List<String> names = new ArrayList<>();
        for (IDProvider section : t.project.store(Store.Type.PAGESTORE).getStoreElement(bodyId).getChildren(IDProvider.class)) names.add(section.getName());
        return names;
    }

    @Test
    void createPage() {
        // The title line and the empty line answer the first form. The cancel line answers the
        // form of the third create_page call, because the second call skips its form.
        TestHost t = new TestHost("title=News\n\ncancel\n");
        String page = html(t.ok("action", "create_page", "template", "standard", "uid", "news", "path", "/", "language", "EN"));
        assertTrue(page.contains("data-page-ref=\"news\"") && page.contains(">News<"), page);
        assertTrue(t.prompts().startsWith("? form: Standard page [title]"), t.prompts());
        // The page ref created alongside the page is found by uid in the site store and rendered
        // through its own preview id.
        String ref = t.previewId("sitestore", find(t, Store.Type.SITESTORE, "news").getId(), "EN");
        assertTrue(html(t.ok("action", "render", "previewId", ref)).contains(">News<"), "the new page ref renders later");

        // Missing folders on the path are created in both the page store and the site store. The
        // context attribute shows the innermost folder, 2024, and the language DE gives lang="de".
        String events = html(t.ok("action", "create_page", "template", "standard", "uid", "events", "path", "/Events/2024", "language", "DE",
                "showFormDialog", false));
        assertTrue(events.startsWith("<html lang=\"de\" data-template-set=\"html\" data-context=\"2024\" data-page-ref=\"events\""), events);
        // Each new folder takes its path segment as its DE display name, which is checked for 2024
        // and its parent Events in both stores.
        for (Store.Type store : List.of(Store.Type.PAGESTORE, Store.Type.SITESTORE)) {
            IDProvider folder = find(t, store, "2024");
            assertEquals("Events", folder.getParent().getDisplayName(t.project.getLanguage("DE")));
            assertEquals("2024", folder.getDisplayName(t.project.getLanguage("DE")));
        }

        // Cancelling the form returns a JSON null and removes the page that had already been
        // created.
        assertTrue(t.ok("action", "create_page", "template", "standard", "uid", "gone", "path", "/", "language", "EN").get("object").isJsonNull());
        assertNull(find(t, Store.Type.PAGESTORE, "gone"), "cancel deletes the page");
        // With forceUid a uid that is already taken is not made unique. The answer is then an
        // object with isException set and the preview id of the existing page 19.
        JsonObject taken = t.ok("action", "create_page", "template", "standard", "uid", "homepage", "path", "/", "language", "EN", "forceUid", true)
                .getAsJsonObject("object");
        assertEquals(t.previewId("pagestore", 19, "EN"), taken.get("pagePreviewId").getAsString());
        assertTrue(taken.get("isException").getAsBoolean());
        assertTrue(html(t.ok("action", "create_page", "template", "standard", "uid", "homepage", "path", "/", "language", "EN", "showFormDialog", false))
                .contains("data-page-ref=\"homepage_1\""), "without forceUid the uid is made unique");

        // Creating under /Archive is expected to fail; the title is compared with the
        // securityException text looked up with the host's context.
        JsonObject denied = t.api("action", "create_page", "template", "standard", "uid", "old", "path", "/Archive", "language", "EN");
        assertEquals(TextResources.getExceptionTitle("securityException", t.host.context()), denied.getAsJsonObject("object").get("title").getAsString());
        // A missing uid is reported as an error message naming the parameter, not as a null
        // result.
        assertEquals("missing parameter value 'uid'", message(t.api("action", "create_page", "template", "standard", "path", "/", "language", "EN")));
    }

    @Test
    void createSections() {
        // The answers are used in call order: the two headlines fill the first two forms. Then
        // nope is rejected and re-prompted before teaser is accepted in the new-section dialog.
        // cancel ends the form of the index call, and the final empty line declines the template
        // choice.
        TestHost t = new TestHost("headline=Top\n\nheadline=Davor\n\nnope\nteaser\ncancel\n\n");
        // position first puts the new section at the head of body content, and sectionName sets
        // its name. The sibling call below sets no name and ends up named after its template.
        String top = html(t.ok("action", "create_child_section", "previewId", t.previewId("pagestore", 19, "EN"), "body", "content",
                "template", "text", "position", "first", "sectionName", "top"));
        assertTrue(top.contains("data-name=\"top\"") && top.contains(">Top<"), top);
        String before = html(t.ok("action", "create_sibling_section", "previewId", t.previewId("pagestore", 22, "DE"), "template", "textpicture",
                "position", "before"));
        assertTrue(before.contains(">Davor<"), before);
        // The order shows both placements: top at the head, and textpicture directly before intro,
        // the section behind preview id 22.
        assertEquals(List.of("top", "textpicture", "intro", "details"), names(t, 20));
        // Called on page ref 29, which points to page 19, so the section lands in body 21 of that
        // page.
        assertTrue(html(t.ok("action", "create_child_section", "previewId", t.previewId("sitestore", 29, "EN"), "body", "sidebar"))
                .contains("data-template=\"teaser\""), "template chosen in the new-section dialog");
        assertEquals(List.of("teaser"), names(t, 21));
        // Removing \r makes the check independent of the platform line separator in the printed
        // prompts.
        assertTrue(t.prompts().replace("\r", "").contains("? new section: sidebar [teaser]\n! unknown template: nope\n"), t.prompts());

        String body = t.previewId("pagestore", 20, "EN");
        assertTrue(t.ok("action", "create_child_section", "previewId", body, "template", "text", "position", "index", "positionIndex", "1")
                .get("object").isJsonNull(), "form cancelled");
        assertTrue(t.ok("action", "create_child_section", "previewId", body).get("object").isJsonNull(), "no template chosen");
        assertEquals(4, names(t, 20).size(), "cancel leaves no section");
        // INDEX needs positionIndex; without it the action answers with an error whose message is
        // compared word for word.
        assertEquals("position with value INDEX but no positionIndex is given.",
                message(t.api("action", "create_child_section", "previewId", body, "template", "text", "position", "index")));
        // footer is expected to be rejected as a body name of page 19, with the name quoted in the
        // message.
        assertEquals("invalid body name 'footer'",
                message(t.api("action", "create_child_section", "previewId", t.previewId("pagestore", 19, "EN"), "body", "footer", "template", "text")));
    }

    @Test
    void createDataset() {
        // name and text answer the two form fields, an empty line ends the form, and cancel ends
        // the second call's form.
        TestHost t = new TestHost("name=Tisch\ntext=Ein Tisch\n\ncancel\n");
        // The lowercase language de is accepted. The new dataset is named product/1, since the
        // table template hands out keys starting at 1.
        String html = html(t.ok("action", "create_dataset", "template", "products", "language", "de"));
        assertTrue(html.startsWith("<html lang=\"de\" data-template-set=\"html\" data-context=\"product\">"), html);
        assertTrue(html.contains("data-name=\"product/1\"") && html.contains(">Tisch<") && html.contains(">Ein Tisch<"), html);
        assertTrue(t.prompts().startsWith("? form: Produkte [name, text]"), t.prompts());
        assertTrue(t.ok("action", "create_dataset", "template", "products", "language", "EN").get("object").isJsonNull(), "cancel");
        assertTrue(t.ok("action", "create_dataset", "template", "nope", "language", "EN").get("object").isJsonNull(), "unknown template");
        // Leaving out language gives an error whose message names the parameter.
        assertEquals("missing parameter value 'language'", message(t.api("action", "create_dataset", "template", "products")));
    }

    @Test
    void delete() {
        // The single answer no is used by the confirm dialog of the first delete.
        TestHost t = new TestHost("no\n");
        String team = t.previewId("pagestore", 27, "EN");
        // The revision of page 24 is noted here so that a later check can see that deleting
        // section team from body 25 saved that page.
        Node about = (Node) t.project.store(Store.Type.PAGESTORE).getStoreElement(24);
        long revision = about.getRevision().getId();
        // With showConfirmDialog true, answering no makes delete return false and keeps the
        // section.
        assertFalse(t.ok("action", "delete", "previewId", team, "showConfirmDialog", true).get("object").getAsBoolean());
        assertTrue(t.prompts().contains("[yes, no]") && names(t, 25).contains("team"), "'no' keeps the section");
        assertTrue(t.ok("action", "delete", "previewId", team).get("object").getAsBoolean());
        assertTrue(names(t, 25).isEmpty() && about.getRevision().getId() != revision && !about.isLocked(), "page saved and unlocked");
        // Deleting page ref 30 removes the site store element with uid about.
        assertTrue(t.ok("action", "delete", "previewId", t.previewId("sitestore", 30, "EN")).get("object").getAsBoolean());
        assertNull(find(t, Store.Type.SITESTORE, "about"));
        // A delete that cannot go ahead returns false rather than an error object.
        assertFalse(t.ok("action", "delete", "previewId", t.previewId("pagestore", 19, "EN")).get("object").getAsBoolean(), "page ref 29 refers to it");
    }

    @Test
    void toggleBookmark() {
        // No dialog answers are needed, so TestHost is built without any.
        TestHost t = new TestHost();
        String about = t.previewId("pagestore", 24, "EN");
        // Each toggle returns the new state: true after adding and false after removing. The
        // bookmark flag of the status action follows it.
        assertTrue(t.ok("action", "toggle_bookmark", "previewId", about).get("object").getAsBoolean());
        assertTrue(t.ok("action", "status", "previewId", about).getAsJsonObject("object").get("bookmark").getAsBoolean());
        assertFalse(t.ok("action", "toggle_bookmark", "previewId", about).get("object").getAsBoolean());
        assertFalse(t.ok("action", "status", "previewId", about).getAsJsonObject("object").get("bookmark").getAsBoolean());
    }
}
