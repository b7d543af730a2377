// Stand-in for the host's API (not the module): a database session.
package de.galbevo.or;

import de.galbevo.or.schema.Entity;

public interface Session {

    Entity find(String entityType, Object... key);
}
