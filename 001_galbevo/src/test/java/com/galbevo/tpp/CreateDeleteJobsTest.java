package com.galbevo.tpp;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 5: create page, sections and datasets, delete, bookmarks. */
class CreateDeleteJobsTest {
    @Test
    void createDataset() {
        TestHost t = new TestHost("name=Tisch\ntext=Ein Tisch\n\ncancel\n");
        String html = t.ok("action", "create_dataset", "template", "products", "language", "de").get("object").getAsString();
        assertTrue(html.startsWith("<html lang=\"de\" data-template-set=\"html\" data-context=\"product\">"), html);
        assertTrue(html.contains("data-name=\"product/1\"") && html.contains(">Tisch<") && html.contains(">Ein Tisch<"), html);
        assertTrue(t.prompts().startsWith("? form: Produkte [name, text]"), t.prompts());
        assertTrue(t.ok("action", "create_dataset", "template", "products", "language", "EN").get("object").isJsonNull(), "cancel");
        assertTrue(t.ok("action", "create_dataset", "template", "nope", "language", "EN").get("object").isJsonNull(), "unknown template");
        assertEquals("missing parameter value 'language'",
                t.api("action", "create_dataset", "template", "products").getAsJsonObject("object").get("message").getAsString());
    }
}
