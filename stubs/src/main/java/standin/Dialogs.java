// Stand-in for the host (not the module): the dialog protocol, prompts on one line and answers read from the input.
package standin;

import de.galbevo.firstspirit.access.Language;
import de.galbevo.firstspirit.client.access.editor.lists.Catalog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Prompts look like "? dialog: title [choices or fields]"; answers are the next input line(s). */
public final class Dialogs {
    private final Host host;

    Dialogs(Host host) { this.host = host; }

    public void prompt(String dialog, String title, List<String> choices) {
        host.out.println("? " + dialog + ": " + title + " [" + String.join(", ", choices) + "]");
        host.out.flush();
    }

    /** The next answer line, trimmed; null at the end of input. */
    public String answer() {
        try {
            String line = host.in.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Shows a form with the start values and reads lines "field=value" for the language until an empty
     * line (OK: returns the data) or "cancel" or the end of input (returns null).
     */
    public FD readForm(String dialog, String title, FD start, Language language) { return readForm(dialog, title, start, language, line -> false); }

    /** As above; lines the hook takes (returns true for) are not read as fields of the form. */
    FD readForm(String dialog, String title, FD start, Language language, Predicate<String> hook) {
        FD result = start.copy();
        List<String> fields = new ArrayList<>();
        for (Gom gom : start.form.fields) fields.add(gom.name + describe(result.values.get(FD.key(gom, language))));
        prompt(dialog, title, fields);
        for (String line = answer(); line != null && !line.equals("cancel"); line = answer()) {
            if (line.isEmpty()) return result;
            if (hook.test(line)) continue;
            int eq = line.indexOf('=');
            Gom gom = eq < 0 ? null : start.form.findEditor(line.substring(0, eq).trim());
            if (gom == null) {
                host.out.println("! unknown field: " + line);
                continue;
            }
            result.values.put(FD.key(gom, language), gom.parse(line.substring(eq + 1)));
        }
        return null;
    }

    private static String describe(Object value) {
        if (value == null) return "";
        if (value instanceof Catalog) return "=(" + ((Catalog) value).size() + " cards)";
        return "=\"" + value + "\"";
    }
}
