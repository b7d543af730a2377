/*
 * Covers the UI jobs. show_custom_dialog is answered from scripted lines, and
 * TppClientResourcePlugin's script and stylesheet lists are checked with and without a preview
 * URL. The application URL toolbar item is tested for its label, visibility and execution.
 * TppWebApp goes through its lifecycle calls, and the resources named in its WebAppComponent
 * annotation are checked. Each test builds its own TestHost, so answers and prompts do not carry
 * over between tests.
 */
package com.galbevo.tpp;

import com.galbevo.moddev.components.annotations.WebAppComponent;
import com.galbevo.moddev.components.annotations.WebResource;
import com.galbevo.tpp.api.ApplicationUrlToolbarActionsItemsPlugin;
import com.galbevo.tpp.api.TppClientResourcePlugin;
import com.galbevo.tpp.api.TppWebApp;
import de.galbevo.firstspirit.module.WebEnvironment;
import de.galbevo.firstspirit.module.descriptor.WebAppDescriptor;
import de.galbevo.firstspirit.webedit.plugin.toolbar.ExecutableToolbarActionsItem;
import org.junit.jupiter.api.Test;
import standin.Ctx;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Custom dialogs, client resources, the application URL toolbar item, the web app. */
class UiJobsTest {
    @Test
    void customDialog() {
        // The four lines answer the four dialogs that reach the host, in order. The fifth call has
        // no message and is expected to return false without a prompt, as the prompt check below
        // shows.
        TestHost t = new TestHost("yes\nno\nok\nok\n");
        // The answer "yes" gives true; the next call reads "no" and gives false.
        assertTrue(t.ok("action", "show_custom_dialog", "kind", "question", "message", "Go on?").get("object").getAsBoolean());
        assertFalse(t.ok("action", "show_custom_dialog", "kind", "question", "message", "Go on?").get("object").getAsBoolean());
        assertTrue(t.ok("action", "show_custom_dialog", "kind", "info", "message", "Saved", "title", "Note").get("object").getAsBoolean());
        assertTrue(t.ok("action", "show_custom_dialog", "kind", "error", "message", "Failed").get("object").getAsBoolean());
        assertFalse(t.ok("action", "show_custom_dialog", "kind", "info").get("object").getAsBoolean(), "no message");
        // Each prompt reads "? kind: message [choices]", with "title: " before the message only
        // when a title is given. \r is removed so the comparison holds where println writes CRLF.
        assertEquals("? question: Go on? [yes, no]\n? question: Go on? [yes, no]\n? info: Note: Saved [ok]\n? error: Failed [ok]\n",
                t.prompts().replace("\r", ""));
    }

    @Test
    void clientResources() {
        TestHost t = new TestHost();
        TppClientResourcePlugin plugin = new TppClientResourcePlugin();
        plugin.setUp(t.host.context());
        assertEquals(List.of("fs-tpp-receiver.js"), plugin.getScriptUrls());
        assertEquals(List.of("style.css"), plugin.getStylesheetUrls());
        // setUp is called again with no preview URL; the script stays, but the stylesheet list is
        // expected to be empty.
        t.project.previewUrl = null;
        plugin.setUp(t.host.context());
        assertEquals(List.of("fs-tpp-receiver.js"), plugin.getScriptUrls());
        assertEquals(List.of(), plugin.getStylesheetUrls());
    }

    static ExecutableToolbarActionsItem item() {
        // Takes a fresh plugin's first item; the cast assumes that item is executable.
        return (ExecutableToolbarActionsItem) new ApplicationUrlToolbarActionsItemsPlugin().getItems().iterator().next();
    }

    @Test
    void applicationUrlLabelAndVisibility() {
        TestHost t = new TestHost();
        Ctx context = t.host.context();
        assertEquals("Change application URL", item().getLabel(context));
        assertTrue(item().isVisible(context) && item().isEnabled(context));
        // The label follows the host's display language, so DE gives the German text.
        t.host.displayLanguage = t.project.getLanguage("DE");
        assertEquals("Applikations-URL ändern", item().getLabel(context));
        // Clearing env removes WEBEDIT and hides the item. WEBEDIT is then added back before the
        // preview URL is cleared, so the second check covers only the URL condition.
        t.host.env.clear();
        assertFalse(item().isVisible(context), "only in web edit");
        t.host.env.add(Ctx.Env.WEBEDIT);
        t.project.previewUrl = null;
        assertFalse(item().isVisible(context), "only with a preview URL");
    }

    @Test
    void applicationUrlExecute() {
        // The first two lines answer the first execute, and "cancel" answers the second. The url
        // value carries surrounding spaces, an apostrophe and a backslash.
        TestHost t = new TestHost("url=  https://app.example/it's\\x  \n\ncancel\n");
        item().execute(t.host.context());
        // The form prompt shows the current preview URL as the default url value.
        assertTrue(t.prompts().startsWith("? form: (untitled) [url=\"https://preview.example/ \"]"), t.prompts());
        assertEquals(1, t.host.scripts.size());
        // The value is trimmed, the apostrophe becomes \' and the backslash is doubled, so it's\x
        // becomes it\'s\\x inside the single-quoted script.
        assertTrue(t.host.scripts.get(0).endsWith(".setAttribute('src', 'https://app.example/it\\'s\\\\x');"), t.host.scripts.get(0));
        item().execute(t.host.context());
        assertEquals(1, t.host.scripts.size(), "cancel sends nothing");
    }

    @Test
    void webApp() {
        TppWebApp app = new TppWebApp();
        // Empty anonymous implementations are passed; the lifecycle calls below only have to
        // complete without throwing.
        app.init(new WebAppDescriptor() { }, new WebEnvironment() { });
        app.createWar();
        app.installed();
        app.updated("0");
        app.uninstalling();
        WebAppComponent annotation = TppWebApp.class.getAnnotation(WebAppComponent.class);
        // A leading "/" resolves the paths from the classpath root, not from the class's package.
        assertNotNull(TppWebApp.class.getResource("/" + annotation.webXml()));
        assertEquals(3, annotation.webResources().length);
        for (WebResource resource : annotation.webResources()) {
            assertNotNull(TppWebApp.class.getResource("/" + resource.path()), resource.path());
        }
        // The receiver script listed by the client resource plugin must be present under /tpp/.
        assertNotNull(TppWebApp.class.getResource("/tpp/fs-tpp-receiver.js"));
    }
}
