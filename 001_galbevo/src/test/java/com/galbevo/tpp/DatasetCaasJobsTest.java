package com.galbevo.tpp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 10: dataset preview ids, status and render of a dataset; CaaS projects. */
class DatasetCaasJobsTest {
    final TestHost t = new TestHost();

    String render(String previewId) { return t.ok("action", "render", "previewId", previewId).get("object").getAsString(); }

    @Test
    void caasProject() {
        t.host.caas.use("CaasConnect", "CaaS Connect Project App", t.project);
        String page = t.previewId("pagestore", 19, "DE"), section = t.previewId("pagestore", 22, "EN");
        assertTrue(page.matches("[0-9a-f-]{36}\\.de_DE"), page);
        assertEquals("element-with-id-99-not-found", t.previewId("pagestore", 99, "EN"));
        JsonObject json = JsonParser.parseString(render(page)).getAsJsonObject();
        assertEquals(page.substring(0, 36), json.get("identifier").getAsString());
        assertEquals("Willkommen", json.getAsJsonObject("formData").get("title").getAsString());
        String uuid = section.substring(0, 36);
        JsonObject cut = JsonParser.parseString(render(uuid + ":DE")).getAsJsonObject();
        assertEquals(uuid, cut.get("identifier").getAsString(), "section cut from its page's JSON");
        assertEquals("Hallo", cut.getAsJsonObject("formData").get("headline").getAsString());
        JsonObject status = t.ok("action", "status", "previewId", uuid).getAsJsonObject("object");
        assertEquals("22 EN", status.get("id").getAsString() + " " + status.get("language").getAsString(), "bare uuid: master language");
        assertEquals("", render(uuid.substring(0, 30) + "000000"), "unknown gid");
    }
}
