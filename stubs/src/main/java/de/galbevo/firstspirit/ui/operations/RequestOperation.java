// Stand-in for the host's API (not the module): asks the user a question.
package de.galbevo.firstspirit.ui.operations;

import de.galbevo.firstspirit.agency.OperationAgent;

public interface RequestOperation {

    OperationAgent.OperationType<RequestOperation> TYPE = new OperationAgent.OperationType<>();

    Answer addNo();

    Answer addOk();

    Answer addYes();

    Answer perform(String message);

    void setKind(Kind kind);

    void setTitle(String title);

    interface Answer {
    }

    enum Kind {
        ERROR,
        QUESTION,
        INFO
    }
}
