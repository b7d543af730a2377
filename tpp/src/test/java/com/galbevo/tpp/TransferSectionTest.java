/*
 * Exercises transfer_section and transfer_section_allowed on the sample project through a
 * TestHost. JUnit's default lifecycle creates a new instance per test method, so each test starts
 * from an unchanged project. Sections and targets are passed as id strings, and the contact page
 * and its main body ids are looked up once per instance. Effects are checked by rendering pages
 * through their EN preview ids and comparing where text markers appear.
 */
package com.galbevo.tpp;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import org.junit.jupiter.api.Test;
import standin.PageNode;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Moving, copying and referencing sections, and which drop targets accept one. */
class TransferSectionTest {
    final TestHost t = new TestHost();
    /**
     * Looked up by uid in the page store; the cast assumes that uid names a page node.
     */
    final PageNode contact = (PageNode) t.project.store(Store.Type.PAGESTORE).getStoreElement("contact", IDProvider.UidType.PAGESTORE);
    final String contactId = String.valueOf(contact.getId()), mainId = String.valueOf(contact.getBodyByName("main").getId());

    boolean transfer(String section, String target, String position, String mode) {
        return t.ok("action", "transfer_section", "sectionId", section, "targetId", target, "position", position, "mode", mode)
                .get("object").getAsBoolean();
    }

    /**
     * Turns a page id into its EN preview id, renders it, and returns the HTML text.
     */
    String render(long page) { return t.ok("action", "render", "previewId", t.previewId("pagestore", page, "EN")).get("object").getAsString(); }

    @Test
    void transferSection() {
        assertTrue(transfer("27", "22", "before", "move"));
        String home = render(19);
        // indexOf gives -1 for a missing marker, which would pass the order check, so the contains
        // test is needed as well.
        assertTrue(home.indexOf(">Our team<") < home.indexOf(">Hello<") && home.contains(">Our team<"), home);
        assertFalse(render(24).contains("Our team"), "moved away from the source");
        // A second move inside page 19 places section 27 before 23, so it ends up between Hello
        // and Details.
        assertTrue(transfer("27", "23", "before", "move"), "within the body");
        home = render(19);
        assertTrue(home.indexOf(">Hello<") < home.indexOf(">Our team<") && home.indexOf(">Our team<") < home.indexOf(">Details<"), home);

        assertTrue(transfer("22", contactId, "after", "copy"));
        assertTrue(transfer("22", mainId, "after", "reference"));
        String page = render(contact.getId());
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts matches:
        // two Hello markers give three pieces and 2.
        assertEquals(2, page.split(">Hello<", -1).length - 1, page);
        assertTrue(page.contains("data-type=\"SectionReference\"") && render(19).contains(">Hello<"), page);

        // The test takes the main body's second child, index 1, as the reference created above.
        String reference = String.valueOf(contact.getBodyByName("main").getChildren(IDProvider.class).toList().get(1).getId());
        assertFalse(transfer(reference, "26", "after", "move"), "the referenced text section is not allowed in a sidebar");
        assertFalse(transfer("23", mainId, "after", "copy"), "textpicture is not allowed on the landing page");
        // Without a mode the call still answers without an error, but with false.
        assertFalse(t.ok("action", "transfer_section", "sectionId", "22", "targetId", mainId, "position", "after").get("object").getAsBoolean(), "no mode");
    }

    @Test
    void transferSectionAllowed() {
        // The expected ids keep the order of targetIds, with 21, 25 and 26 left out.
        assertEquals(List.of(contactId, mainId, "23"), ids(t.ok("action", "transfer_section_allowed", "sectionId", "22",
                "targetIds", List.of("21", "25", "26", contactId, mainId, "23"))));
        assertEquals(List.of("27"), ids(t.ok("action", "transfer_section_allowed", "sectionId", "23", "targetIds", List.of(contactId, mainId, "27"))));
        // An unknown section gives an empty list instead of an error.
        assertEquals(List.of(), ids(t.ok("action", "transfer_section_allowed", "sectionId", "999", "targetIds", List.of(contactId, mainId))), "no such section");
        // targetIds is given as a single string instead of a list; api is used because ok would
        // throw on the error answer.
        assertTrue(t.api("action", "transfer_section_allowed", "sectionId", "22", "targetIds", mainId).getAsJsonObject("object")
                .get("message").getAsString().contains("expected to be an array"));
    }

    static List<String> ids(com.google.gson.JsonObject result) {
        List<String> ids = new java.util.ArrayList<>();
        // getAsJsonArray fails if "object" is not an array; the order of the array is kept.
        result.getAsJsonArray("object").forEach(id -> ids.add(id.getAsString()));
        return ids;
    }
}
