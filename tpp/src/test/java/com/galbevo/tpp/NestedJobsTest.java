/*
 * Exercises the actions that reach into a section through a nestedComponentPath list: a field
 * name, or a list field followed by a string index, as in teasers then "0", then optionally a
 * field of that card. intro and facts give the preview ids of the two sections used, and call puts
 * the action and previewId pairs in front of the extra pairs and returns the response's "object".
 * Tests that need scripted dialog answers replace the host field, and the helpers always read the
 * current host. Index records under "locations" lead to location datasets, so edits through them
 * save the dataset and not the page.
 */
package com.galbevo.tpp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import org.junit.jupiter.api.Test;
import standin.Node;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Nested components (catalog cards, index records) and inline editing. */
class NestedJobsTest {
    /**
     * Not final: tests that need scripted answers swap in a new host, and the helpers then pick it
     * up.
     */
    TestHost t = new TestHost();

    /** Section intro (22) with the catalog teasers, cards teaser-1 and teaser-2. */
    String intro() { return t.previewId("pagestore", 22, "EN"); }

    /** The page facts, which has every further input kind and the index locations. */
    String facts() {
        // Looks the page up by its uid, so the test does not depend on its numeric id.
        return t.previewId("pagestore", t.project.store(Store.Type.PAGESTORE).getStoreElement("facts", IDProvider.UidType.PAGESTORE).getId(), "EN");
    }

    JsonElement call(String previewId, String action, Object... more) {
        // Four extra slots for the fixed action and previewId pairs; the extra arguments must
        // already be key-value pairs.
        Object[] pairs = new Object[more.length + 4];
        pairs[0] = "action";
        pairs[1] = action;
        pairs[2] = "previewId";
        pairs[3] = previewId;
        System.arraycopy(more, 0, pairs, 4, more.length);
        return t.ok(pairs).get("object");
    }

    String html() { return call(intro(), "render").getAsString(); }

    @Test
    void templates() {
        // The teasers list offers one template, keyed teaser with the display name Teaser.
        assertEquals(JsonParser.parseString("{\"teaser\":\"Teaser\"}"), call(intro(), "nested_component_templates", "nestedComponentPath", List.of("teasers")));
        // A plain text field has no templates, so the result is JSON null.
        assertTrue(call(intro(), "nested_component_templates", "nestedComponentPath", List.of("headline")).isJsonNull(), "a plain field");
        // An index field yields an empty object rather than null.
        assertEquals(new JsonObject(), call(facts(), "nested_component_templates", "nestedComponentPath", List.of("locations")), "an index");
        // The path given as a bare string instead of a list is not accepted, so the result is
        // null.
        assertTrue(call(intro(), "nested_component_templates", "nestedComponentPath", "teasers").isJsonNull(), "no collection");
    }

    @Test
    void createCard() {
        // The first create fills headline and text; the second create is cancelled.
        t = new TestHost("headline=Jobs\ntext=We hire.\n\ncancel\n");
        String html = call(intro(), "create_nested_component", "nestedComponentPath", List.of("teasers"), "template", "teaser").getAsString();
        // The new card comes after Events, so it is added at the end of the list.
        assertTrue(html.indexOf(">Events<") < html.indexOf(">Jobs<") && html.contains(">We hire.<"), html);
        assertTrue(t.prompts().startsWith("? form: Teasers [headline, text]"), t.prompts());
        assertTrue(call(intro(), "create_nested_component", "nestedComponentPath", List.of("teasers"), "template", "teaser").isJsonNull(), "cancel");
        // A path that points at a card and not at the list creates nothing and opens no dialog.
        assertTrue(call(intro(), "create_nested_component", "nestedComponentPath", List.of("teasers", "0"), "template", "teaser").isJsonNull(), "a card");
        // Splitting on the marker gives one more piece than there are matches: the two existing
        // cards plus the one created makes 3.
        assertEquals(3, html().split("data-card=").length - 1);
    }

    @Test
    void editCard() {
        // The first answer sets the card's headline; the second renames the location record's
        // dataset.
        t = new TestHost("headline=Hot news\n\nname=Hamburg City\n\n");
        // Page 19 holds section 22, so its revision and lock show whether the card edit was saved.
        Node page = (Node) t.project.store(Store.Type.PAGESTORE).getStoreElement(19);
        long revision = page.getRevision().getId();
        String html = call(intro(), "edit_nested_component", "nestedComponentPath", List.of("teasers", "0")).getAsString();
        assertTrue(html.contains(">Hot news<") && html.contains(">What is new.<") && !html.contains(">News<"), html);
        assertTrue(t.prompts().startsWith("? form: Teasers [headline=\"News\", text=\"What is new.\"]"), t.prompts());
        // The edit must raise the page revision and leave the page unlocked.
        assertTrue(page.getRevision().getId() > revision && !page.isLocked(), "the page is saved and unlocked");
        // Index 5 is past the two cards, so the path is invalid and the result is null.
        assertTrue(call(intro(), "edit_nested_component", "nestedComponentPath", List.of("teasers", "5")).isJsonNull(), "invalid path");
        String record = call(facts(), "edit_nested_component", "nestedComponentPath", List.of("locations", "1")).getAsString();
        // Record 1 under locations opens the form of dataset location/2, which was named Hamburg
        // before.
        assertTrue(record.contains(">Hamburg City<") && t.prompts().contains("? form: location/2 [name=\"Hamburg\""), "the record's dataset form: " + t.prompts());
    }

    @Test
    void deleteCard() {
        t = new TestHost("no\n");
        // The confirm dialog is answered no, so nothing is deleted and the result is null.
        assertTrue(call(intro(), "delete_nested_component", "nestedComponentPath", List.of("teasers", "0"), "showConfirmDialog", true).isJsonNull());
        assertTrue(t.prompts().startsWith("? question: Do you really want to delete this element? [yes, no]"), t.prompts());
        assertTrue(html().contains("teaser-1"), "no keeps the card");
        // Without showConfirmDialog no question is asked, and the first card is removed at once.
        String html = call(intro(), "delete_nested_component", "nestedComponentPath", List.of("teasers", "0")).getAsString();
        assertTrue(!html.contains("teaser-1") && html.contains("teaser-2"), html);
        // The flag given as the string "true" fails with an error that mentions boolean.
        JsonObject error = t.api("action", "delete_nested_component", "previewId", intro(), "nestedComponentPath", List.of("teasers", "0"), "showConfirmDialog", "true");
        assertTrue(error.get("error").getAsBoolean() && error.toString().contains("boolean"), error.toString());
    }

    @Test
    void transferCard() {
        // JSON numbers arrive as doubles; moving card 0 to index 1 swaps the two cards, and the
        // next call swaps them back.
        String html = call(intro(), "transfer_nested_component", "nestedComponentPath", List.of("teasers", "0"), "index", 1.0).getAsString();
        assertTrue(html.indexOf("teaser-2") < html.indexOf("teaser-1"), html);
        html = call(intro(), "transfer_nested_component", "nestedComponentPath", List.of("teasers", "1"), "index", 0.0).getAsString();
        assertTrue(html.indexOf("teaser-1") < html.indexOf("teaser-2"), html);
        // Index 2 equals the number of cards, so it is out of range and the result is null.
        assertTrue(call(intro(), "transfer_nested_component", "nestedComponentPath", List.of("teasers", "0"), "index", 2.0).isJsonNull(), "out of range");
        // Leaving out the index is an error, not a null result.
        assertTrue(t.api("action", "transfer_nested_component", "previewId", intro(), "nestedComponentPath", List.of("teasers", "0")).get("error").getAsBoolean());
        html = call(facts(), "transfer_nested_component", "nestedComponentPath", List.of("locations", "0"), "index", 1.0).getAsString();
        // Index records can be moved too: record 0, Berlin, ends up after Hamburg.
        assertTrue(html.indexOf(">Hamburg<") < html.indexOf(">Berlin<"), "index records: " + html);
    }

    @Test
    void fieldComponentType() {
        assertEquals("CMS_INPUT_TEXT", call(intro(), "field_component_type", "nestedComponentPath", List.of("headline")).getAsString());
        assertEquals("CMS_INPUT_TEXTAREA", call(intro(), "field_component_type", "nestedComponentPath", List.of("text")).getAsString());
        // A path through card 1 reaches the card's own headline field.
        assertEquals("CMS_INPUT_TEXT", call(intro(), "field_component_type", "nestedComponentPath", List.of("teasers", "1", "headline")).getAsString());
        // Fields and types are paired by position, so both arrays must stay the same length and
        // order.
        String[] fields = {"date", "count", "open", "tags", "size", "color", "items", "body", "table", "dataset", "link"};
        String[] types = {"CMS_INPUT_DATE", "CMS_INPUT_NUMBER", "CMS_INPUT_TOGGLE", "CMS_INPUT_CHECKBOX", "CMS_INPUT_COMBOBOX", "CMS_INPUT_RADIOBUTTON",
                "CMS_INPUT_LIST", "CMS_INPUT_DOM", "CMS_INPUT_DOMTABLE", "FS_DATASET", "FS_REFERENCE"};
        for (int i = 0; i < fields.length; i++) assertEquals(types[i], call(facts(), "field_component_type", "nestedComponentPath", List.of(fields[i])).getAsString());
        // A page ref has no such field of its own, so the result is null.
        assertTrue(call(t.previewId("sitestore", 29, "EN"), "field_component_type", "nestedComponentPath", List.of("title")).isJsonNull(), "a page ref");
    }

    @Test
    void updateFieldComponent() {
        t = new TestHost("ok\n");
        assertEquals("Hey", call(intro(), "update_field_component", "nestedComponentPath", List.of("headline"), "value", "Hey").getAsString());
        // A path through card 1 updates a field inside that card.
        assertEquals("Come by.", call(intro(), "update_field_component", "nestedComponentPath", List.of("teasers", "1", "text"), "value", "Come by.").getAsString());
        assertTrue(html().contains(">Hey<") && html().contains(">Come by.<"), html());
        Node dataset = (Node) t.project.store(Store.Type.CONTENTSTORE).getStoreElement(50);
        long revision = dataset.getRevision().getId();
        // Record 1 leads to content store element 50, the location dataset, which is saved and
        // unlocked.
        assertEquals("Hamburg City", call(facts(), "update_field_component", "nestedComponentPath", List.of("locations", "1", "name"), "value", "Hamburg City").getAsString());
        assertTrue(dataset.getRevision().getId() > revision && !dataset.isLocked(), "the record's dataset is saved and unlocked");
        ((Node) t.project.store(Store.Type.PAGESTORE).getStoreElement(19)).lockedByOther = true;
        // With page 19 marked as locked by another user, the update returns null, shows an info
        // prompt and leaves the headline unchanged.
        assertTrue(call(intro(), "update_field_component", "nestedComponentPath", List.of("headline"), "value", "Ho").isJsonNull());
        assertTrue(t.prompts().startsWith("? info: The element is locked by someone else"), t.prompts());
        assertFalse(html().contains(">Ho<"));
    }

    @Test
    void startInlineEditing() {
        // Answers for the inline edits below, in order, including one cancel and the empty answers
        // that close each dialog.
        t = new TestHost("headline=Hi\n\ntext=Visit us.\n\n\ndate=2024-06-30\n\n\ncancel\n\n\n");
        // The bounds come as doubles and show up in the prompt as "10,20 300x40".
        Object[] bounds = {"boundX", 10.0, "boundY", 20.0, "boundWidth", 300.0, "boundHeight", 40.0};
        // A plain text field returns its new value, name and input type, and rerender is false.
        assertEquals(JsonParser.parseString("{\"value\":\"Hi\",\"name\":\"headline\",\"type\":\"CMS_INPUT_TEXT\",\"rerender\":false}"),
                call(intro(), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("headline"))));
        assertTrue(t.prompts().startsWith("? inline: Headline at 10,20 300x40 [headline=\"Hello\"]"), t.prompts());
        assertEquals("Visit us.", call(intro(), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("teasers", "1", "text")))
                .getAsJsonObject().get("value").getAsString());
        assertTrue(html().contains(">Hi<") && html().contains(">Visit us.<"), "saved");
        assertEquals("Berlin office", call(facts(), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("locations", "0", "text")))
                .getAsJsonObject().get("value").getAsString(), "a record's field");
        // The entered date comes back as an ISO instant at midnight UTC.
        assertEquals("2024-06-30T00:00Z", call(facts(), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("date")))
                .getAsJsonObject().get("value").getAsString());
        JsonObject dom = call(facts(), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("body"))).getAsJsonObject();
        // A DOM field returns no value and asks for a rerender.
        assertTrue(dom.get("value").isJsonNull() && dom.get("rerender").getAsBoolean(), dom.toString());
        assertTrue(call(intro(), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("text"))).isJsonNull(), "cancel");
        // The DE version of facts has no date, so the value is null.
        String factsDe = t.previewId("pagestore", t.project.store(Store.Type.PAGESTORE).getStoreElement("facts", IDProvider.UidType.PAGESTORE).getId(), "DE");
        assertTrue(call(factsDe, "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("date"))).getAsJsonObject().get("value").isJsonNull(), "no date");
        // Section 23 has no German text, so the value is null.
        assertTrue(call(t.previewId("pagestore", 23, "DE"), "start_inline_editing", concat(bounds, "nestedComponentPath", List.of("text")))
                .getAsJsonObject().get("value").isJsonNull(), "no text");
    }

    /**
     * Builds one varargs array from the shared bounds pairs followed by the path pair.
     */
    static Object[] concat(Object[] a, Object... b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
