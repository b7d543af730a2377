// Stand-in for the host's API (not the module): a missing permission.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.access.store.IDProvider;

public class AccessSecurityException extends SecurityException {

    public AccessSecurityException(String message, IDProvider element, int permission) {
        super(message);
    }
}
