// Stand-in for the host's API (not the module): a component the host executes.
package de.galbevo.firstspirit.access.script;

import java.io.Writer;
import java.util.Map;

public interface Executable {
    Object execute(Map<String, Object> params);

    Object execute(Map<String, Object> params, Writer out, Writer err);
}
