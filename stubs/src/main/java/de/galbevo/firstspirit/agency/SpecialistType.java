// Stand-in for the host's API (not the module): the token an agent is fetched by.
package de.galbevo.firstspirit.agency;

public final class SpecialistType<T> {
}
