// Stand-in for the host's API (not the module): looks elements and entities up by gid.
package de.galbevo.firstspirit.common;

import de.galbevo.firstspirit.access.store.IDProvider;
import de.galbevo.firstspirit.agency.SpecialistType;
import de.galbevo.or.schema.Entity;
import java.util.UUID;

public interface GidAgent {

    SpecialistType<GidAgent> TYPE = new SpecialistType<>();

    Entity findEntity(String gid);

    IDProvider findIDProvider(String gid, boolean release);

    UUID getGid(IDProvider element);
}
