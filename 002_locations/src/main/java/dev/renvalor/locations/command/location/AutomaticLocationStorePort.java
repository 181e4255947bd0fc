/*
 * Storage port for three lists of automatic locations (general, deaths and respawns), each loaded
 * on its own and all saved together in one call.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.locations.data.Location;

import java.util.List;

public interface AutomaticLocationStorePort {
  List<Location> loadLocations();

  List<Location> loadDeaths();

  List<Location> loadRespawns();

  void saveAll(List<Location> locations, List<Location> deaths, List<Location> respawns);
}
