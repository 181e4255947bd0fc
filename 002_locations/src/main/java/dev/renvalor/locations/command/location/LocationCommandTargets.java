package dev.renvalor.locations.command.location;

import dev.renvalor.locations.data.Location;

/** Target text used when building run commands for a location: its id, else its name. */
public final class LocationCommandTargets {

    private LocationCommandTargets() {
    }

    /**
     * The id is preferred when non-blank, then the name. A null location or null name gives "".
     */
    public static String forRunCommand(Location location) {
        if (location == null) {
            return "";
        }
        if (location.getId() != null && !location.getId().isBlank()) {
            return location.getId();
        }
        return location.getName() != null ? location.getName() : "";
    }
}
