/*
 * Declares conversion of a store element, in a given language, into a JSON string.
 */
package com.galbevo.caasconnect.service;

import de.galbevo.firstspirit.access.store.IDProvider;

public interface CaasConnectService {
     String toJson(final IDProvider idProvider, final String language);
}
