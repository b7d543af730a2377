// Stand-in for the host's API (not the module): the agent that gives UI operations.
package de.galbevo.firstspirit.agency;

public interface OperationAgent {

    SpecialistType<OperationAgent> TYPE = new SpecialistType<>();

    <T> T getOperation(OperationAgent.OperationType<T> type);

    final class OperationType<T> {
    }
}
