/*
 * Tests the workflow actions: status, workflow_start, workflow_process,
 * get_affected_workflow_elements and delete_workflow. workflows() flattens one element's info to
 * "id current [transitions] [allowed]", with "-" for no current workflow, so whole answers compare
 * as short strings. Scripted dialog answers drive each workflow activity, and the collected
 * prompts show which dialogs appeared. Several calls add workflowMode PAGE_REF_DRIVEN, which the
 * tests expect to move the workflow element from the page to its page reference.
 */
package com.galbevo.tpp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.galbevo.firstspirit.access.store.Store;
import de.galbevo.firstspirit.access.store.templatestore.Workflow;
import org.junit.jupiter.api.Test;
import standin.Node;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The workflow jobs and the workflow part of status. */
class WorkflowJobsTest {
    /** "elementId current-workflow [transitions] [allowed workflows]" of an element's info. */
    static String workflows(JsonElement element) {
        // Both "id" and "workflows" must be present; a missing one leads to a NullPointerException
        // below.
        JsonObject info = element.getAsJsonObject(), workflows = info.getAsJsonObject("workflows");
        JsonElement current = workflows.get("current");
        // For example, element 22 with no task that allows release and delete gives "22 - []
        // [release, delete]".
        return info.get("id").getAsString() + " " + (current.isJsonNull() ? "-" : current.getAsJsonObject().get("uid").getAsString())
                + " " + uids(workflows.getAsJsonArray("transitions")) + " " + uids(workflows.getAsJsonArray("allowed"));
    }

    static List<String> uids(JsonArray array) {
        List<String> uids = new ArrayList<>();
        // Keeps the array order; each entry must be an object with a "uid".
        for (JsonElement e : array) uids.add(e.getAsJsonObject().get("uid").getAsString());
        return uids;
    }

    /** The call's affected elements, as workflows() gives them. */
    static List<String> affected(TestHost t, Object... pairs) {
        List<String> result = new ArrayList<>();
        // ok throws if the answer's error flag is set, so this only collects from successful
        // calls.
        for (JsonElement e : t.ok(pairs).getAsJsonObject("object").getAsJsonArray("affectedElements")) result.add(workflows(e));
        return result;
    }

    static String error(TestHost t, Object... pairs) {
        JsonObject result = t.api(pairs);
        // Asserts the error flag first, with the whole answer as the failure message, before
        // reading the message text.
        assertTrue(result.get("error").getAsBoolean(), result.toString());
        return result.getAsJsonObject("object").get("message").getAsString();
    }

    @Test
    void statusWorkflows() {
        TestHost t = new TestHost();
        String section = t.previewId("pagestore", 22, "EN");
        JsonObject status = t.ok("action", "status", "previewId", section).getAsJsonObject("object");
        // Section 22 has no running workflow at first.
        assertEquals("22 - [] [release, delete]", workflows(status));
        // In the default mode the workflow element is page 19, which holds section 22.
        assertEquals("19", status.getAsJsonObject("workflows").getAsJsonObject("workflowElement").get("id").getAsString(), "page driven");
        assertEquals("delete", status.getAsJsonObject("workflows").getAsJsonObject("deleteWorkflow").get("uid").getAsString());
        JsonObject refDriven = t.ok("action", "status", "previewId", section, "workflowMode", "PAGE_REF_DRIVEN").getAsJsonObject("object").getAsJsonObject("workflows");
        assertEquals("29", refDriven.getAsJsonObject("workflowElement").get("id").getAsString());
        t.project.groups.clear();
        // With the project's groups cleared, release drops out of the allowed list while delete
        // remains.
        assertEquals("22 - [] [delete]", workflows(t.ok("action", "status", "previewId", section).get("object")), "the view script wants an editor");
    }

    @Test
    void workflowStart() {
        // "submit" answers the release dialog of the first start; the empty line answers the
        // dialog of the second start.
        TestHost t = new TestHost("submit\n\n");
        String page = t.previewId("pagestore", 19, "EN"), section = t.previewId("pagestore", 22, "EN");
        // Starting on page 19 also affects both of its sections, 22 and 23; while the task runs,
        // no workflow is listed as allowed.
        assertEquals(List.of("19 release [release, reject] []", "22 release [release, reject] []", "23 release [release, reject] []"),
                affected(t, "action", "workflow_start", "previewId", page, "workflow", "release"));
        assertEquals("? workflow: Release: Request release [submit, withdraw]\n", t.prompts().replace("\r", ""));
        assertEquals("22 release [release, reject] []", workflows(t.ok("action", "status", "previewId", section).get("object")));
        // Here the workflow is passed by its numeric id instead of its uid, and page-reference
        // mode puts the task on element 29.
        assertEquals("29 release [submit, withdraw] []", affected(t, "action", "workflow_start", "previewId", section, "workflow",
                String.valueOf(t.project.store(Store.Type.TEMPLATESTORE).getStoreElement("release", Workflow.UID_TYPE).getId()),
                "workflowMode", "PAGE_REF_DRIVEN").get(0), "cancelled: the task stays at the activity");
        String about = t.previewId("pagestore", 24, "EN");
        // An unknown workflow uid causes no error and leaves the element unchanged.
        assertEquals("24 - [] [release, delete]", affected(t, "action", "workflow_start", "previewId", about, "workflow", "nope").get(0));
        assertEquals("parameter 'workflow' is missing", error(t, "action", "workflow_start", "previewId", about));
    }

    @Test
    void workflowProcess() {
        TestHost t = new TestHost("submit\nsubmit\n");
        String page = t.previewId("pagestore", 19, "EN");
        Node home = (Node) t.project.store(Store.Type.PAGESTORE).getStoreElement(19);
        home.save();
        t.ok("action", "workflow_start", "previewId", page, "workflow", "release");
        // Reject leads back to the activity, and the second "submit" answers its dialog again.
        assertEquals("19 release [release, reject] []", affected(t, "action", "workflow_process", "previewId", page, "transition", "reject").get(0));
        assertEquals(2, t.prompts().split("\n").length, "reject leads back to the activity, whose dialog asks again");
        // An unknown transition name also causes no error and leaves the task where it was.
        assertEquals("19 release [release, reject] []", affected(t, "action", "workflow_process", "previewId", page, "transition", "nope").get(0));
        assertFalse(home.isReleased());
        // The first transition's id is taken from status and passed as transitionId instead of a
        // name.
        String id = t.ok("action", "status", "previewId", page).getAsJsonObject("object").getAsJsonObject("workflows").getAsJsonArray("transitions")
                .get(0).getAsJsonObject().get("id").getAsString();
        // Once the workflow ends, there is no current workflow and release and delete are allowed
        // again.
        assertEquals("19 - [] [release, delete]", affected(t, "action", "workflow_process", "previewId", page, "transitionId", id).get(0));
        assertTrue(home.isReleased(), "the release workflow ends by releasing the page");
        assertEquals("parameter 'transition' is missing", error(t, "action", "workflow_process", "previewId", page));
    }

    @Test
    void affectedElements() {
        TestHost t = new TestHost();
        String section = t.previewId("pagestore", 27, "EN");
        assertEquals(List.of("24 - [] [release, delete]", "27 - [] [release, delete]"),
                affected(t, "action", "get_affected_workflow_elements", "previewId", section));
        // Page-reference mode adds element 30 in front of 24 and 27; only the ids are compared,
        // taken from the text before the first space.
        assertEquals(List.of("30", "24", "27"), affected(t, "action", "get_affected_workflow_elements", "previewId", section, "workflowMode", "PAGE_REF_DRIVEN")
                .stream().map(s -> s.split(" ")[0]).toList());
    }

    @Test
    void deleteWorkflow() {
        TestHost t = new TestHost("request\n\n");
        String page = t.previewId("pagestore", 19, "EN");
        // A delete workflow on page 19 affects the page and both of its sections.
        assertEquals(List.of("19 delete [keep] []", "22 delete [keep] []", "23 delete [keep] []"), affected(t, "action", "delete_workflow", "previewId", page));
        assertTrue(t.prompts().startsWith("? workflow: Delete page: Request deletion [request]"), t.prompts());
        // The confirm transition is not offered to this user, so the error message says "not
        // open".
        assertTrue(error(t, "action", "workflow_process", "previewId", page, "transition", "confirm").contains("not open"), "confirm is for administrators");
        // With an explicit workflow of release, the empty answer line ends the dialog without a
        // choice.
        assertEquals("24 release [submit, withdraw] []", affected(t, "action", "delete_workflow", "previewId", t.previewId("pagestore", 24, "EN"),
                "workflow", "release").get(0), "cancelled: the null choice leaves the task");
        // Section 22 gives no affected elements once its page is in the delete workflow.
        assertEquals(List.of(), affected(t, "action", "delete_workflow", "previewId", t.previewId("pagestore", 22, "EN")));
    }
}
