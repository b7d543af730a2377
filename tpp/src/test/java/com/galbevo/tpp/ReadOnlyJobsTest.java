/*
 * Checks the read-only actions (fsid_to_preview_id, render, render_start_node, status and project
 * info) and the PreviewIdFunction that templates call. The function helper builds a generation
 * context around one element and passes a second one, or none, as "element", which shows how the
 * function falls back to its context. Some tests change the fixture before their calls: they clear
 * the site store start node, turn off change permission on page 24, or clear the preview URL.
 * Because t is built per instance and JUnit makes a new instance for each test, none of these
 * changes reaches another test.
 */
package com.galbevo.tpp;

import com.galbevo.tpp.api.action.PreviewIdFunction;
import com.google.gson.JsonObject;
import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.access.store.Store;
import org.junit.jupiter.api.Test;
import standin.SiteStoreNode;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Preview ids, render, status, project info through the module's entry points. */
class ReadOnlyJobsTest {
    final TestHost t = new TestHost();

    IDProvider element(Store.Type store, long id) { return t.project.store(store).getStoreElement(id); }

    /**
     * A null element leaves the key out, so PreviewIdFunction has to use the context element.
     */
    String function(IDProvider contextElement, Object element) {
        Map<String, Object> params = new HashMap<>();
        params.put("context", t.host.generationContext(contextElement, null));
        if (element != null) params.put("element", element);
        return new PreviewIdFunction().execute(params);
    }

    @Test
    void previewIdFunction() {
        IDProvider page = element(Store.Type.PAGESTORE, 19), section = element(Store.Type.PAGESTORE, 22), ref = element(Store.Type.SITESTORE, 29);
        // A page gives only language, id and store, with no template or entity keys.
        assertEquals(Map.of("languageAbbreviation", "EN", "id", "19", "store", "PAGESTORE"), PreviewIdFunction.toMap(function(page, page)));
        assertEquals(function(page, page), function(page, null));
        // A section context with no element still resolves to section 22 through #this.
        assertEquals("22", PreviewIdFunction.toMap(function(section, null)).get("id"), "section found through #this");
        assertEquals(Map.of("languageAbbreviation", "EN", "id", "29", "store", "SITESTORE"), PreviewIdFunction.toMap(function(ref, null)));
        // An element that is no store element gives an empty string.
        assertEquals("", function(page, "a string"));
    }

    @Test
    void fsidToPreviewId() {
        assertEquals(function(element(Store.Type.PAGESTORE, 19), null), t.previewId("pagestore", 19, "EN"));
        assertEquals(Map.of("languageAbbreviation", "DE", "id", "30", "store", "SITESTORE"), PreviewIdFunction.toMap(t.previewId("sitestore", 30, "DE")));
        // The action name matches regardless of case, "id" works as the key, and with no language
        // the master language EN is used.
        assertEquals("EN", PreviewIdFunction.toMap(t.ok("action", "FSID_TO_PREVIEW_ID", "store", "pagestore", "id", "19")
                .get("object").getAsString()).get("languageAbbreviation"), "master language by default");
        // Without a store parameter, no id can be built, so the result is empty.
        assertEquals("", t.ok("action", "fsid_to_preview_id", "id", "19").get("object").getAsString());
    }

    @Test
    void render() {
        String page = t.ok("action", "render", "previewId", t.previewId("pagestore", 19, "EN")).get("object").getAsString();
        // The page render starts with the html tag carrying the language, template set and context
        // attributes.
        assertTrue(page.startsWith("<html lang=\"en\" data-template-set=\"html\" data-context=\"main\""), page);
        assertTrue(page.contains("data-uid=\"homepage\"") && page.contains(">Welcome<") && page.contains(">Our products &amp; services.<")
                && page.contains("data-card=\"teaser-2\""), page);
        // Each section in the page is tagged with the same id the function produces for it.
        assertTrue(page.contains("data-preview-id=\"" + t.previewId("pagestore", 22, "EN") + "\""), "sections carry the function's preview id");
        String german = t.ok("action", "render", "previewId", t.previewId("pagestore", 24, "DE")).get("object").getAsString();
        assertTrue(german.contains(">Über uns<") && german.contains(">Unser Team<"), german);
        String ref = t.ok("action", "render", "previewId", t.previewId("sitestore", 30, "EN")).get("object").getAsString();
        assertTrue(ref.contains("data-page-ref=\"about\"") && ref.contains(">Our team<"), ref);
        String section = t.ok("action", "render", "previewId", t.previewId("pagestore", 23, "EN")).get("object").getAsString();
        // A section renders alone as a div, without the rest of its page.
        assertTrue(section.startsWith("<div") && section.contains(">Details<") && !section.contains("Welcome"), section);
        // An id that cannot be decoded renders as an empty string, as does a missing id on the
        // next line.
        assertEquals("", t.ok("action", "render", "previewId", "bm9uc2Vuc2U=").get("object").getAsString());
        assertEquals("", t.ok("action", "render").get("object").getAsString());
    }

    @Test
    void renderStartNode() {
        assertTrue(t.ok("action", "render_start_node").get("object").getAsString().contains(">Welcome<"));
        assertTrue(t.ok("action", "render_start_node", "language", "DE").get("object").getAsString().contains(">Willkommen<"));
        ((SiteStoreNode) t.project.store(Store.Type.SITESTORE)).startNode = null;
        // With the start node cleared just above, the result is an exception object instead of
        // HTML.
        JsonObject missing = t.ok("action", "render_start_node").getAsJsonObject("object");
        assertTrue(missing.get("isException").getAsBoolean(), missing.toString());
    }

    @Test
    void status() {
        ((standin.Node) element(Store.Type.PAGESTORE, 24)).permission.change = false;
        // Page 24's change permission was turned off just above, before any status call.
        JsonObject page = t.ok("action", "status", "previewId", t.previewId("pagestore", 19, "EN")).getAsJsonObject("object");
        assertEquals("homepage", page.get("uid").getAsString());
        assertEquals("Home", page.get("displayName").getAsString());
        assertEquals("content", page.getAsJsonArray("children").get(0).getAsJsonObject().get("name").getAsString());
        // The first child is the content area; its second child is the textpicture section.
        assertEquals("textpicture", page.getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonArray("children").get(1).getAsJsonObject().get("uid").getAsString());
        // Page 19's first page ref is site store element 29, given as its preview id.
        assertEquals(t.previewId("sitestore", 29, "EN"), page.getAsJsonArray("pageRefs").get(0).getAsString());
        assertTrue(page.get("bookmark").getAsBoolean());
        assertTrue(page.get("released").getAsBoolean());
        // Two workflows are allowed on page 19.
        assertEquals(2, page.getAsJsonObject("workflows").getAsJsonArray("allowed").size());
        JsonObject about = t.ok("action", "status", "previewId", t.previewId("pagestore", 24, "DE")).getAsJsonObject("object");
        assertEquals("Über uns", about.get("displayName").getAsString());
        // The status reflects the change permission turned off at the start of the test.
        assertFalse(about.getAsJsonObject("permissions").get("change").getAsBoolean());
        assertFalse(about.get("bookmark").getAsBoolean());
        JsonObject section = t.ok("action", "status", "previewId", t.previewId("pagestore", 22, "EN")).getAsJsonObject("object");
        assertEquals("Section", section.get("elementType").getAsString());
        assertTrue(section.get("uid").isJsonNull());
        // A section's workflow element is its page, 19.
        assertEquals(19, section.getAsJsonObject("workflows").getAsJsonObject("workflowElement").get("id").getAsLong(), "page driven");
        JsonObject ref = t.ok("action", "status", "previewId", t.previewId("sitestore", 29, "EN")).getAsJsonObject("object");
        assertEquals("PageRef", ref.get("elementType").getAsString());
        assertEquals("SITESTORE", ref.get("storeType").getAsString());
        // Without a previewId, status describes an unknown element with a null name and no see
        // permission.
        JsonObject unknown = t.ok("action", "status").getAsJsonObject("object");
        assertTrue(unknown.get("name").isJsonNull());
        assertFalse(unknown.getAsJsonObject("permissions").get("see").getAsBoolean());
    }

    @Test
    void projectInfo() {
        // The action name matches in mixed case as well.
        JsonObject info = t.ok("action", "Project_Info").getAsJsonObject("object");
        // Languages are listed with the master language first, each with its locale.
        assertEquals("{\"lang\":\"EN\",\"master\":true,\"locale\":\"en_GB\"}", info.getAsJsonArray("languages").get(0).toString());
        assertEquals("{\"lang\":\"DE\",\"master\":false,\"locale\":\"de_DE\"}", info.getAsJsonArray("languages").get(1).toString());
        assertEquals("https://preview.example/", info.get("previewUrl").getAsString());
        t.project.previewUrl = null;
        // With no preview URL set in the project, the field is JSON null.
        assertTrue(t.ok("action", "project_info").getAsJsonObject("object").get("previewUrl").isJsonNull());
    }
}
