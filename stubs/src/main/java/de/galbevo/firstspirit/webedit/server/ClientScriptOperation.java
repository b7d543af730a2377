// Stand-in for the host's API (not the module): runs a script in the web client.
package de.galbevo.firstspirit.webedit.server;

import de.galbevo.firstspirit.agency.OperationAgent;

public interface ClientScriptOperation {

    OperationAgent.OperationType<ClientScriptOperation> TYPE = new OperationAgent.OperationType<>();

    Object perform(String script, boolean wait);
}
