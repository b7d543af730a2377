// Stand-in for the host's API (not the module): looks up services.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.agency.SpecialistType;

public interface ServicesBroker {
    SpecialistType<ServicesBroker> TYPE = new SpecialistType<>();

    <T> T getService(Class<T> type) throws ServiceNotFoundException;
}
