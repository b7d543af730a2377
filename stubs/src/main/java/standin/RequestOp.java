// Stand-in for the host (not the module): the question/info/error dialog; the answer is the line naming a choice.
package standin;

import de.galbevo.firstspirit.ui.operations.RequestOperation;

import java.util.ArrayList;
import java.util.List;

final class RequestOp implements RequestOperation {
    record Choice(String label) implements Answer { }

    private final Host host;
    private final List<Choice> choices = new ArrayList<>();
    private Kind kind = Kind.INFO;
    private String title;

    RequestOp(Host host) { this.host = host; }

    private Answer add(String label) {
        Choice choice = new Choice(label);
        choices.add(choice);
        return choice;
    }

    @Override public Answer addNo() { return add("no"); }
    @Override public Answer addOk() { return add("ok"); }
    @Override public Answer addYes() { return add("yes"); }
    @Override public void setKind(Kind kind) { this.kind = kind; }
    @Override public void setTitle(String title) { this.title = title; }

    /** Prints the message and returns the choice named by the next line; null for anything else. */
    @Override public Answer perform(String message) {
        List<String> labels = new ArrayList<>();
        for (Choice choice : choices) labels.add(choice.label());
        host.dialogs.prompt(kind.name().toLowerCase(), (title != null ? title + ": " : "") + message, labels);
        String line = host.dialogs.answer();
        for (Choice choice : choices) if (choice.label().equalsIgnoreCase(line)) return choice;
        return null;
    }
}
