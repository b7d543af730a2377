// Stand-in for the host's API (not the module): a database schema of the template store.
package de.galbevo.firstspirit.access.store.templatestore;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.or.Session;

public interface Schema extends IDProvider {

    Session getSession();

    Session getSession(boolean release);
}
