// Stand-in for the host's API (not the module): a template evaluation context.
package de.galbevo.firstspirit.access.template;

public interface Context {

    Object getDefinedVariableValue(String name);

    Context getParentContext();
}
