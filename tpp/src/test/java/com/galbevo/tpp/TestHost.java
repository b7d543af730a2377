/*
 * Wraps a Host over the Sample project so tests can call TppApi with plain key/value pairs. Dialog
 * answers are read line by line from the constructor string, prompts are captured as UTF-8 text,
 * and the log is discarded. api builds the parameter map, adds the host context and parses the
 * returned JSON text. ok also fails on a set error flag, and previewId chains ok through the
 * fsid_to_preview_id action.
 */
package com.galbevo.tpp;

import com.galbevo.tpp.api.TppApi;
import com.galbevo.tpp.api.action.PreviewIdFunction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.Host;
import standin.Proj;
import standin.Sample;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The stand-in host with the sample project, dialog answers from a string, prompts collected. */
final class TestHost {
    final Proj project = Sample.create();
    final ByteArrayOutputStream prompts = new ByteArrayOutputStream();
    final Host host;

    TestHost(String answers) {
        host = new Host(project, new BufferedReader(new StringReader(answers)), new PrintStream(prompts, true, StandardCharsets.UTF_8));
        host.log = new PrintStream(OutputStream.nullOutputStream());
        host.functions.put("previewId", new PreviewIdFunction());
    }

    TestHost() { this(""); }

    /** Calls TppApi with the key/value pairs and returns the parsed result. */
    JsonObject api(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key, a non-String key throws ClassCastException, and a repeated key keeps its
        // last value.
        for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
        // Put after the pairs, so the host context replaces any "context" pair a caller passed.
        params.put("context", host.context());
        // The cast assumes execute returns JSON text, and getAsJsonObject throws
        // IllegalStateException if that text is not an object.
        return JsonParser.parseString((String) new TppApi().execute(params)).getAsJsonObject();
    }

    /** The payload of an answer that is no error. */
    JsonObject ok(Object... pairs) {
        JsonObject result = api(pairs);
        // A result without an "error" member makes get return null, so this line throws
        // NullPointerException instead of passing.
        if (result.get("error").getAsBoolean()) throw new AssertionError("error: " + result);
        return result;
    }

    String previewId(String store, long id, String language) {
        // The id is sent as decimal text, so 19 becomes "19"; the answer's "object" member is the
        // preview id string.
        return ok("action", "fsid_to_preview_id", "store", store, "id", String.valueOf(id), "language", language).get("object").getAsString();
    }

    /**
     * Decoded on each call, so it shows every prompt written so far.
     */
    String prompts() { return prompts.toString(StandardCharsets.UTF_8); }
}
