/*
 * Builds the chat label for a tracking target. It uses the entity's translated name, or the
 * trimmed lowercase slug when the type is not in the registry, and adds a parenthesised,
 * comma-separated list of modifiers; for example parts "a" and "b" produce the suffix " (a, b)".
 */
package dev.renvalor.locations.command.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class EntityLabels {
  private EntityLabels() {
  }

  /**
   * Variant parts come first, then the age slug; age ANY or a null slug adds nothing, and an empty
   * modifier list returns the bare name.
   */
  public static Component displayComponent(String entityType, String variant, TrackAgeFilter ageFilter) {
    MutableComponent label = entityComponent(entityType);
    List<String> modifiers = new ArrayList<>();

    if (variant != null && !variant.isBlank()) {
      modifiers.addAll(TrackVariantFormat.displayParts(entityType, variant));
    }

    if (ageFilter != null && ageFilter != TrackAgeFilter.ANY) {
      String ageSlug = ageFilter.displaySlug();
      if (ageSlug != null) {
        modifiers.add(ageSlug);
      }
    }

    if (modifiers.isEmpty()) {
      return label;
    }

    return label.append(Component.literal(" (" + String.join(", ", modifiers) + ")"));
  }

  private static MutableComponent entityComponent(String entityType) {
    EntityType<?> type = resolveEntityType(entityType);
    if (type != null) {
      // Copied so the later append builds on a new component rather than on the registry type's
      // description.
      return type.getDescription().copy();
    }

    return Component.literal(rawSlug(entityType));
  }

  private static EntityType<?> resolveEntityType(String entityType) {
    if (entityType == null || entityType.isBlank()) {
      return null;
    }

    // A bare path gets the minecraft namespace; an unparsable id or an id missing from the
    // registry yields null, so the raw slug is shown.
    Identifier id = Identifier.tryParse(entityType.contains(":") ? entityType : "minecraft:" + entityType);
    if (id == null) {
      return null;
    }

    return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
  }

  private static String rawSlug(String entityType) {
    if (entityType == null) {
      // Null maps to an empty literal.
      return "";
    }

    return entityType.trim().toLowerCase(Locale.ROOT);
  }
}
