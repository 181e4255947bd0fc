/*
 * Reads and writes the whole permanent location list as one unit.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.locations.data.Location;

import java.util.List;

public interface LocationStorePort {
  List<Location> load();

  void save(List<Location> locations);
}
