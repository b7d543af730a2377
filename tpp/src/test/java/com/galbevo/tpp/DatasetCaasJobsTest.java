/*
 * Checks how a dataset, meaning a content store row shown through table template 47, gets its
 * preview id, its status and its rendered HTML, and how a CaaS project changes preview ids and
 * render output to uuid-based JSON. The render and status helpers send the matching action through
 * the shared TestHost and unwrap the response's "object" field. The function helper calls
 * PreviewIdFunction directly with a generation context, so its ids can be compared with the ones
 * the fsid_to_preview_id action returns. caasProject switches the host with caas.use before it
 * asks for any preview id.
 */
package com.galbevo.tpp;

import com.galbevo.tpp.api.action.PreviewIdFunction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.templatestore.TableTemplate;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Dataset preview ids, status and render of a dataset; CaaS projects. */
class DatasetCaasJobsTest {
    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own host and its
     * changes do not reach the other test.
     */
    final TestHost t = new TestHost();

    /**
     * For an id that matches no row or element, the tests below expect an empty string back.
     */
    String render(String previewId) { return t.ok("action", "render", "previewId", previewId).get("object").getAsString(); }

    JsonObject status(String previewId) { return t.ok("action", "status", "previewId", previewId).getAsJsonObject("object"); }

    /** The function for a store element (page store, content store, site store ids), with location/key as entity. */
    String function(Store.Type store, long id, long key) {
        // Resolves the element that becomes both the generation context and the "element"
        // parameter.
        IDProvider element = t.project.store(store).getStoreElement(id);
        // Template store element 47 is the table template whose schema session looks up the
        // "location" rows.
        TableTemplate locations = (TableTemplate) t.project.store(Store.Type.TEMPLATESTORE).getStoreElement(47);
        Map<String, Object> params = new HashMap<>();
        params.put("context", t.host.generationContext(element, null));
        params.put("element", element);
        // A key of 0 or less adds no entity, so the function works from the element alone.
        if (key > 0) params.put("entity", locations.getSchema().getSession().find("location", key));
        return new PreviewIdFunction().execute(params);
    }

    @Test
    void datasetPreviewIds() {
        String dataset = t.ok("action", "fsid_to_preview_id", "store", "contentstore", "contentId", "2", "template", "47", "language", "EN").get("object").getAsString();
        // The dataset id decodes to a map that names the schema, the entity type and entity id 2,
        // with element id 0 and store CONTENTSTORE.
        assertEquals(Map.of("languageAbbreviation", "EN", "templateId", "47", "schema", "shop", "entityType", "location", "entityId", "2", "id", "0", "store", "CONTENTSTORE"),
                PreviewIdFunction.toMap(dataset));
        // Content store element 50 with no entity gives the same id as the action for row 2.
        assertEquals(dataset, function(Store.Type.CONTENTSTORE, 50, 0), "the function for dataset 50");
        // A page store element with an entity keeps its own id 54 and store, and adds templateId
        // 47 and entityId 2, with no schema or entityType keys.
        assertEquals(Map.of("languageAbbreviation", "EN", "templateId", "47", "entityId", "2", "id", "54", "store", "PAGESTORE"),
                PreviewIdFunction.toMap(function(Store.Type.PAGESTORE, 54, 2)), "content2 section with an entity");
        JsonObject info = status(dataset);
        // Status reports the element type, content store id 50, the display name as entity type
        // slash key, and the entity id.
        assertEquals("Dataset 50 location/2 2", info.get("elementType").getAsString() + " " + info.get("id").getAsString() + " "
                + info.get("displayName").getAsString() + " " + info.get("entityId").getAsString());
        // Content store element 48 with entity key 2 still reports id 50 in its status.
        assertEquals("50", status(function(Store.Type.CONTENTSTORE, 48, 2)).get("id").getAsString(), "content2 with entityId");
        String html = render(dataset);
        // The render holds only row 2's record, so Berlin, the name of row 1, must not appear.
        assertTrue(html.contains("data-page-ref=\"location\"") && html.contains("data-dataset=\"2\"") && html.contains(">Hamburg office<") && !html.contains("Berlin"), html);
        // Both ids carry location key 1: one from page store element 51, one from site store page
        // ref 55.
        String page = function(Store.Type.PAGESTORE, 51, 1), ref = function(Store.Type.SITESTORE, 55, 1);
        assertEquals(Map.of("languageAbbreviation", "EN", "templateId", "47", "entityId", "1", "id", "51", "store", "PAGESTORE"),
                PreviewIdFunction.toMap(page), "page with an entity: the content2 section below its body gives templateId");
        assertTrue(render(page).contains(">Berlin<") && !render(page).contains("Hamburg"));
        assertTrue(render(ref).contains(">Berlin office<") && !render(ref).contains("Hamburg"), "page ref with entityId");
        // Without a language parameter, and with no row 9, render returns an empty string.
        assertEquals("", render(t.ok("action", "fsid_to_preview_id", "store", "contentstore", "contentId", "9", "template", "47").get("object").getAsString()), "no row 9");
    }

    @Test
    void caasProject() {
        // Switches the host into CaaS mode, so every later preview id in this test is uuid-based.
        t.host.caas.use("CaasConnect", "CaaS Connect Project App", t.project);
        String page = t.previewId("pagestore", 19, "DE"), section = t.previewId("pagestore", 22, "EN");
        // A CaaS preview id is a 36-character uuid, then a dot and the locale, so DE gives the
        // suffix ".de_DE".
        assertTrue(page.matches("[0-9a-f-]{36}\\.de_DE"), page);
        // A missing element gives this literal string in place of an id.
        assertEquals("element-with-id-99-not-found", t.previewId("pagestore", 99, "EN"));
        JsonObject json = JsonParser.parseString(render(page)).getAsJsonObject();
        assertEquals(page.substring(0, 36), json.get("identifier").getAsString());
        assertEquals("Willkommen", json.getAsJsonObject("formData").get("title").getAsString());
        String uuid = section.substring(0, 36);
        // A uuid followed by ":DE" renders the section as cut out of its page's JSON.
        JsonObject cut = JsonParser.parseString(render(uuid + ":DE")).getAsJsonObject();
        assertEquals(uuid, cut.get("identifier").getAsString(), "section cut from its page's JSON");
        assertEquals("Hallo", cut.getAsJsonObject("formData").get("headline").getAsString());
        JsonObject status = status(uuid);
        // A bare uuid with no language falls back to the master language, EN.
        assertEquals("22 EN", status.get("id").getAsString() + " " + status.get("language").getAsString(), "bare uuid: master language");
        // Keeps the first 30 characters and pads with six zeros, which gives a well-formed but
        // unknown id.
        assertEquals("", render(uuid.substring(0, 30) + "000000"), "unknown gid");
        String entity = t.ok("action", "fsid_to_preview_id", "store", "contentstore", "contentId", "1", "template", "47", "language", "EN").get("object").getAsString();
        JsonObject row = JsonParser.parseString(render(entity)).getAsJsonObject();
        // The dataset id from the action also renders as CaaS JSON, with fsType Dataset and row
        // 1's name.
        assertEquals(entity.substring(0, 36) + " Dataset Berlin", row.get("identifier").getAsString() + " " + row.get("fsType").getAsString() + " "
                + row.getAsJsonObject("formData").get("name").getAsString(), "entity gid: the dataset");
    }
}
