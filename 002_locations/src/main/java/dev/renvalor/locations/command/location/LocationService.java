/*
 * Applies location changes as load-modify-save steps. Each operation loads a full list from a
 * store port, finds its target by case-insensitive name, changes the list or an element in it,
 * writes the whole list back, and reports through a MessagePort. Every path that rejects input
 * returns before any save, so a failed call leaves the store as it was. Methods return 1 on
 * success and 0 on the failures they report themselves; when remove, rename or editField find no
 * match, they return whatever the caller's IntSupplier returns. Automatic death and respawn
 * records are matched by id, or by name plus creation time, and are written together with the
 * permanent list in a single saveAll call.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.commons.chat.Color;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationLabels;
import dev.renvalor.locations.utils.LocationNames;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

/**
 * Core for CRUD operations on locations. Command surfaces are responsible
 * only for parsing input, calling this service, and delegating feedback.
 */
public final class LocationService {
  private LocationService() {
  }

  /**
   * Both validity checks run before the store is loaded; the duplicate check follows, and only
   * then is the new entry appended and saved. For example, with an existing Home, adding home
   * fails with already_exists.
   */
  public static int add(
    AddLocationRequest request,
    LocationStorePort store,
    MessagePort messages
  ) {
    if (!LocationNames.isValidCommandSlug(request.name())) {
      messages.sendTranslatableFailure("locations.location.name_invalid");
      return 0;
    }

    // A null alias skips this check. An alias longer than LocationNames.MAX_NAME_LENGTH is
    // reported with the same name_invalid key as a bad slug.
    if (request.alias() != null && request.alias().length() > LocationNames.MAX_NAME_LENGTH) {
      messages.sendTranslatableFailure("locations.location.name_invalid");
      return 0;
    }

    List<Location> locations = store.load();
    // Duplicates are compared ignoring case, the same rule remove, rename and editField use to
    // find their target. Two names differing only in case could not be told apart later.
    if (locations.stream().anyMatch((loc) -> loc.getName().equalsIgnoreCase(request.name()))) {
      // The profile only selects which message key is sent; the rejection itself is the same.
      if (request.profile() != null) {
        messages.sendTranslatableFailure(
          "locations.location.already_exists_profile",
          LocationLabels.display(request.name(), request.alias()),
          request.profile()
        );
      } else {
        messages.sendTranslatableFailure(
          "locations.location.already_exists",
          LocationLabels.display(request.name(), request.alias())
        );
      }
      return 0;
    }

    Location newLocation = new Location(
      request.name(),
      request.x(),
      request.y(),
      request.z(),
      request.biome(),
      request.dimension(),
      false
    );
    newLocation.setAlias(request.alias());
    // A colour is assigned only when the effective default is a random slug. Any other default, or
    // a null result from resolveFeatureColorName, leaves the new location's colour unset.
    if (
      request.effectiveLocationColorDefault() != null &&
      Color.isRandomSlug(request.effectiveLocationColorDefault())
    ) {
      String resolved = Format.resolveFeatureColorName(
        null,
        request.effectiveLocationColorDefault(),
        request.omitRandomColors()
      );
      if (resolved != null) newLocation.setColor(resolved);
    }
    // The whole list, including the new entry, is written back in one save call.
    locations.add(newLocation);
    store.save(locations);

    // The success messages pass the raw coordinates and the formatted dimension label as
    // translation arguments.
    String display = LocationLabels.display(request.name(), request.alias());
    String dimensionLabel = Format.formatDimensionName(request.dimension());

    if (request.profile() != null) {
      messages.sendTranslatableSuccess(
        "locations.location.added.with_profile",
        display,
        request.x(),
        request.y(),
        request.z(),
        dimensionLabel,
        request.profile()
      );
    } else {
      messages.sendTranslatableSuccess(
        "locations.location.added",
        display,
        request.x(),
        request.y(),
        request.z(),
        dimensionLabel
      );
    }
    return 1;
  }

  /**
   * Applies the same slug rule that add checks first.
   */
  public static boolean isValidLocationName(String name) {
    return LocationNames.isValidCommandSlug(name);
  }

  /**
   * The first case-insensitive match wins. If there is none, the caller's whenNotFound decides
   * both the feedback and the return value, and nothing is saved.
   */
  public static int remove(
    String name,
    LocationStorePort store,
    MessagePort messages,
    IntSupplier whenNotFound
  ) {
    List<Location> locations = store.load();
    Location removed = locations
      .stream()
      .filter((loc) -> loc.getName().equalsIgnoreCase(name))
      .findFirst()
      .orElse(null);

    if (removed == null) {
      return whenNotFound.getAsInt();
    }

    locations.remove(removed);
    store.save(locations);
    messages.sendTranslatableSuccess(
      "locations.location.removed",
      LocationLabels.display(removed)
    );
    return 1;
  }

  public static int rename(
    String name,
    String newUserLabel,
    LocationStorePort store,
    MessagePort messages,
    IntSupplier whenNotFound,
    Predicate<String> isPublicConflict
  ) {
    List<Location> locations = store.load();
    Location target = locations
      .stream()
      .filter((loc) -> loc.getName().equalsIgnoreCase(name))
      .findFirst()
      .orElse(null);

    if (target == null) {
      return whenNotFound.getAsInt();
    }

    // The target's own slug is not taken, so relabelling it never gets a suffix.
    LocationNames.ResolvedName resolved = LocationNames.fromUserInput(
      newUserLabel,
      locations.stream().filter((loc) -> loc != target).toList()
    );
    // fromUserInput returns null for a label it cannot turn into a slug, and that case is reported
    // as name_invalid.
    if (resolved == null) {
      messages.sendTranslatableFailure("locations.location.name_invalid");
      return 0;
    }

    // Resolved slug must not duplicate another location's name.
    if (
      !resolved.slug().equalsIgnoreCase(name) &&
      locations
        .stream()
        .anyMatch((loc) -> loc.getName().equalsIgnoreCase(resolved.slug()))
    ) {
      messages.sendTranslatableFailure(
        "locations.location.already_exists",
        resolved.displayLabel()
      );
      return 0;
    }

    // Resolved slug must not collide with a public location, as decided by
    // the caller's predicate.
    if (isPublicConflict.test(resolved.slug())) {
      messages.sendTranslatableFailure(
        "locations.location.public_name_conflict",
        resolved.displayLabel()
      );
      return 0;
    }

    // The old label is captured before applyResolved changes the target, so the message can show
    // the label before and after the rename.
    String oldDisplay = LocationLabels.display(target);
    // target is an element of locations, so changing it in place is exactly what the following
    // save persists.
    LocationNames.applyResolved(target, resolved);
    store.save(locations);
    messages.sendTranslatableSuccess(
      "locations.location.renamed",
      oldDisplay,
      resolved.displayLabel()
    );
    return 1;
  }

  /**
   * A generic single-field edit: the updater changes the matched element in place, and the caller
   * supplies the finished success message. This method performs no validation of the new value
   * itself.
   */
  public static int editField(
    String name,
    Consumer<Location> updater,
    Component successMessage,
    LocationStorePort store,
    MessagePort messages,
    IntSupplier whenNotFound
  ) {
    List<Location> locations = store.load();
    Location target = locations
      .stream()
      .filter((loc) -> loc.getName().equalsIgnoreCase(name))
      .findFirst()
      .orElse(null);

    if (target == null) {
      return whenNotFound.getAsInt();
    }

    // If the updater throws, both the save and the success message are skipped.
    updater.accept(target);
    store.save(locations);
    messages.sendSuccess(successMessage);
    return 1;
  }

  /**
   * Promotes a known automatic record (death or respawn) to a permanent
   * location. The new name is resolved from the user's label, and after a
   * successful conversion the automatic copy is removed via
   * {@code store.saveAll}.
   */
  public static int convertAutomatic(
    String query,
    String newUserLabel,
    AutomaticLocationStorePort store,
    Function<String, Location> automaticResolver,
    MessagePort messages
  ) {
    // The resolver maps the query to a record or to null. Null is reported as cannot_convert
    // before any store read.
    Location automaticLocation = automaticResolver.apply(query);
    if (automaticLocation == null) {
      messages.sendTranslatableFailure("locations.location.cannot_convert");
      return 0;
    }

    // The list is copied into a new ArrayList, so the converted entry can be appended whatever
    // list type the store returns.
    List<Location> locations = new ArrayList<>(store.loadLocations());
    // Unlike rename, no element is excluded from the collision set, because the new entry is not
    // yet in the list.
    LocationNames.ResolvedName resolved = LocationNames.fromUserInput(
      newUserLabel,
      locations
    );
    if (resolved == null) {
      messages.sendTranslatableFailure("locations.location.name_invalid");
      return 0;
    }
    // Even after resolution, a case-insensitive match with any existing name is rejected.
    if (
      locations
        .stream()
        .anyMatch((loc) -> loc.getName().equalsIgnoreCase(resolved.slug()))
    ) {
      messages.sendTranslatableFailure(
        "locations.location.already_exists",
        resolved.displayLabel()
      );
      return 0;
    }

    // Both automatic lists are copied and filtered. The record may be removed from either list or
    // both, and the two booleans are the only sign that it was found.
    List<Location> autoDeaths = new ArrayList<>(store.loadDeaths());
    List<Location> autoRespawns = new ArrayList<>(store.loadRespawns());
    String targetId = automaticLocation.getId();
    String targetName = automaticLocation.getName();
    long targetCreatedAt = automaticLocation.getCreatedAt();
    boolean removedDeath = autoDeaths.removeIf(
      (location) ->
        location != null &&
        automaticMatches(location, targetId, targetName, targetCreatedAt)
    );
    boolean removedRespawn = autoRespawns.removeIf(
      (location) ->
        location != null &&
        automaticMatches(location, targetId, targetName, targetCreatedAt)
    );
    // If the resolved record is no longer in either persisted list, nothing is saved and not_found
    // is reported.
    if (!removedDeath && !removedRespawn) {
      messages.sendTranslatableFailure(
        "locations.location.not_found",
        LocationLabels.display(automaticLocation)
      );
      return 0;
    }

    // The permanent copy takes the resolved slug and alias. It keeps the coordinates, biome,
    // dimension, description, colour, symbol, arrival distance and creation time, but setId is
    // never called, so the automatic record's id is not carried over.
    Location converted = new Location(
      resolved.slug(),
      automaticLocation.getX(),
      automaticLocation.getY(),
      automaticLocation.getZ(),
      automaticLocation.getBiome(),
      automaticLocation.getDimension(),
      false
    );
    converted.setAlias(resolved.alias());
    converted.setDescription(automaticLocation.getDescription());
    converted.setColor(automaticLocation.getColor());
    converted.setSymbol(automaticLocation.getSymbol());
    converted.setArrivalDistance(automaticLocation.getArrivalDistance());
    converted.setCreatedAt(automaticLocation.getCreatedAt());
    locations.add(converted);

    // A single saveAll call writes the grown permanent list and both filtered automatic lists
    // together.
    store.saveAll(locations, autoDeaths, autoRespawns);
    messages.sendTranslatableSuccess(
      "locations.location.converted",
      LocationLabels.display(automaticLocation),
      resolved.displayLabel()
    );
    return 1;
  }

  /**
   * Drops a known automatic record (death or respawn) from its persisted
   * store without promoting it through {@link #convertAutomatic}.
   */
  public static int removeAutomatic(
    String query,
    AutomaticLocationStorePort store,
    Function<String, Location> automaticResolver,
    MessagePort messages
  ) {
    // A null resolution returns 0 with no message, unlike convertAutomatic, which reports
    // cannot_convert.
    Location automaticLocation = automaticResolver.apply(query);
    if (automaticLocation == null) {
      return 0;
    }
    List<Location> autoDeaths = new ArrayList<>(store.loadDeaths());
    List<Location> autoRespawns = new ArrayList<>(store.loadRespawns());
    String targetId = automaticLocation.getId();
    String targetName = automaticLocation.getName();
    long targetCreatedAt = automaticLocation.getCreatedAt();
    boolean removedDeath = autoDeaths.removeIf((location) ->
      location != null &&
      automaticMatches(location, targetId, targetName, targetCreatedAt)
    );
    boolean removedRespawn = autoRespawns.removeIf((location) ->
      location != null &&
      automaticMatches(location, targetId, targetName, targetCreatedAt)
    );
    if (!removedDeath && !removedRespawn) {
      messages.sendTranslatableFailure(
        "locations.location.not_found",
        LocationLabels.display(automaticLocation)
      );
      return 0;
    }
    // The permanent list is reloaded and passed through unchanged, because saveAll writes all
    // three lists.
    store.saveAll(store.loadLocations(), autoDeaths, autoRespawns);
    messages.sendTranslatableSuccess(
      "locations.location.removed",
      LocationLabels.display(automaticLocation)
    );
    return 1;
  }

  /**
   * Identity check for an automatic record: matches by ID when both records
   * have one, otherwise falls back to name plus creation timestamp.
   */
  private static boolean automaticMatches(
    Location candidate,
    String targetId,
    String targetName,
    long targetCreatedAt
  ) {
    // The id comparison ignores case and needs both ids to be non-null. An id mismatch still falls
    // through to the name and timestamp test. For example, candidate id b and target id a, with
    // the same name and createdAt, still match.
    if (
      targetId != null &&
      candidate.getId() != null &&
      candidate.getId().equalsIgnoreCase(targetId)
    ) {
      return true;
    }
    return (
      candidate.getName().equalsIgnoreCase(targetName) &&
      candidate.getCreatedAt() == targetCreatedAt
    );
  }
}
