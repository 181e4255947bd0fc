/*
 * Turns a live entity into the lowercase variant string that tracker matching compares against,
 * and supplies command suggestions for trackable entity type paths. getVariantString tests types
 * in a fixed order and the first instanceof match wins. Registry-backed variants read a data
 * component and return the key's path, enum variants use serialized names or explicit switches,
 * and horses, goats and sheep have their own rules. Anything else falls back to reflection. A null
 * result means no variant could be read.
 */
package dev.renvalor.locations.command.track;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.chicken.ChickenVariant;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.cow.CowVariant;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.equine.Markings;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.fish.Salmon;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.nautilus.ZombieNautilus;
import net.minecraft.world.entity.animal.nautilus.ZombieNautilusVariant;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.pig.PigVariant;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

public final class EntityVariants {
  private EntityVariants() {
  }

  /**
   * Returns null when a variant holder, enum value or reflective lookup yields nothing.
   */
  public static String getVariantString(Entity entity) {
    if (entity instanceof Fox fox) {
      Fox.Variant variant = fox.getVariant();
      return variant != null ? variant.getSerializedName() : null;
    }
    if (entity instanceof Cat cat) {
      // A holder key such as namespace:path returns just path; a holder without a key, or a
      // missing component, returns null.
      Holder<CatVariant> holder = cat.get(DataComponents.CAT_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<CatVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof Wolf wolf) {
      Holder<WolfVariant> holder = wolf.get(DataComponents.WOLF_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<WolfVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof Frog frog) {
      Holder<FrogVariant> holder = frog.get(DataComponents.FROG_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<FrogVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof Chicken chicken) {
      Holder<ChickenVariant> holder = chicken.get(DataComponents.CHICKEN_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<ChickenVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof Cow cow) {
      Holder<CowVariant> holder = cow.get(DataComponents.COW_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<CowVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof Pig pig) {
      Holder<PigVariant> holder = pig.get(DataComponents.PIG_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<PigVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof ZombieNautilus zombieNautilus) {
      Holder<ZombieNautilusVariant> holder = zombieNautilus.get(DataComponents.ZOMBIE_NAUTILUS_VARIANT);
      if (holder == null) return null;
      Optional<ResourceKey<ZombieNautilusVariant>> key = holder.unwrapKey();
      return key.map(k -> k.identifier().getPath()).orElse(null);
    }
    if (entity instanceof Horse horse) {
      // Combines coat color and marking, for example a "white" coat with WHITE_DOTS gives
      // "white_whitedots".
      return horseVariantSlug(horse.getVariant().getSerializedName(), horseMarkingSlug(horse.getMarkings()));
    }
    if (entity instanceof Goat goat) {
      // Goats have two fixed values, screaming or regular.
      return goat.isScreamingGoat() ? "screaming" : "regular";
    }
    if (entity instanceof Salmon salmon) {
      Salmon.Variant variant = salmon.getVariant();
      return variant == null ? null : variant.getSerializedName();
    }
    if (entity instanceof Sheep sheep) {
      // Sheep report their wool color's serialized name.
      return sheep.getColor().getSerializedName();
    }
    if (entity instanceof Axolotl axolotl) {
      // The switches cover every listed constant and return its lowercase name.
      return switch (axolotl.getVariant()) {
        case LUCY -> "lucy";
        case WILD -> "wild";
        case GOLD -> "gold";
        case CYAN -> "cyan";
        case BLUE -> "blue";
      };
    }
    if (entity instanceof MushroomCow mooshroom) {
      return mooshroom.getVariant().getSerializedName();
    }
    if (entity instanceof Rabbit rabbit) {
      return switch (rabbit.getVariant()) {
        case BROWN -> "brown";
        case WHITE -> "white";
        case BLACK -> "black";
        case WHITE_SPLOTCHED -> "white_splotched";
        case GOLD -> "gold";
        case SALT -> "salt";
        case EVIL -> "evil";
      };
    }
    if (entity instanceof Parrot parrot) {
      return switch (parrot.getVariant()) {
        case RED_BLUE -> "red_blue";
        case BLUE -> "blue";
        case GREEN -> "green";
        case YELLOW_BLUE -> "yellow_blue";
        case GRAY -> "gray";
      };
    }
    if (entity instanceof Panda panda) {
      return switch (panda.getVariant()) {
        case AGGRESSIVE -> "aggressive";
        case BROWN -> "brown";
        case NORMAL -> "normal";
        case LAZY -> "lazy";
        case PLAYFUL -> "playful";
        case WEAK -> "weak";
        case WORRIED -> "worried";
      };
    }
    if (entity instanceof Llama llama) {
      return switch (llama.getVariant()) {
        case CREAMY -> "creamy";
        case WHITE -> "white";
        case BROWN -> "brown";
        case GRAY -> "gray";
      };
    }

    // Types not matched above go through the reflective lookup below.
    return trySerializedVariant(entity);
  }

  private static String horseVariantSlug(String colorSlug, String markingSlug) {
    return colorSlug + "_" + markingSlug;
  }

  private static String horseMarkingSlug(Markings markings) {
    // Multi-word markings drop the underscore, so WHITE_FIELD becomes "whitefield" and BLACK_DOTS
    // becomes "blackdots".
    return switch (markings) {
      case NONE -> "none";
      case WHITE -> "white";
      case WHITE_FIELD -> "whitefield";
      case WHITE_DOTS -> "whitedots";
      case BLACK_DOTS -> "blackdots";
    };
  }

  // Reflective fallback for entities with a getVariant() method not handled above.
  private static String trySerializedVariant(Entity entity) {
    // getMethod finds only public methods; a missing getVariant or a failed call returns null.
    try {
      Method getVariant = entity.getClass().getMethod("getVariant");
      Object variant = getVariant.invoke(entity);
      if (variant == null) {
        return null;
      }

      // A non-blank String from getSerializedName wins. If that method is missing or fails, the
      // inner catch lets execution fall through to the enum name, then to toString, all
      // lowercased, with a blank string giving null.
      try {
        Method getSerializedName = variant.getClass().getMethod("getSerializedName");
        Object serialized = getSerializedName.invoke(variant);
        if (serialized instanceof String variantName && !variantName.isBlank()) {
          return variantName;
        }
      } catch (ReflectiveOperationException ignored) {
      }

      if (variant instanceof Enum<?> enumVariant) {
        return enumVariant.name().toLowerCase(java.util.Locale.ROOT);
      }

      String value = variant.toString();
      return value.isBlank() ? null : value.toLowerCase(java.util.Locale.ROOT);
    } catch (ReflectiveOperationException ignored) {
      return null;
    }
  }

  /**
   * Always prefixes minecraft:, so input must be a bare path; an input already containing ':'
   * fails to parse and returns false.
   */
  public static boolean isMobType(String entityType) {
    Identifier id = Identifier.tryParse("minecraft:" + entityType);
    if (id == null) return false;
    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    return type != null && isTrackableMobType(id.getPath(), type);
  }

  /**
   * Suggests each trackable registry entry by path only, dropping the namespace; the client
   * variant below does the same for a Fabric client source.
   */
  public static CompletableFuture<Suggestions> suggestEntityTypes(
      CommandContext<CommandSourceStack> context,
      SuggestionsBuilder builder
  ) {
    BuiltInRegistries.ENTITY_TYPE.keySet().forEach(key -> {
      EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(key);
      if (type != null && isTrackableMobType(key.getPath(), type)) {
        builder.suggest(key.getPath());
      }
    });

    return builder.buildFuture();
  }

  public static CompletableFuture<Suggestions> suggestEntityTypesClient(
      CommandContext<FabricClientCommandSource> context,
      SuggestionsBuilder builder
  ) {
    BuiltInRegistries.ENTITY_TYPE.keySet().forEach(key -> {
      EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(key);
      if (type != null && isTrackableMobType(key.getPath(), type)) {
        builder.suggest(key.getPath());
      }
    });

    return builder.buildFuture();
  }

  // Golems belong to the MISC category but are still trackable.
  private static boolean isTrackableMobType(String entityPath, EntityType<?> type) {
    // Every non-MISC category qualifies; within MISC, only paths ending in "_golem" pass.
    return type.getCategory() != net.minecraft.world.entity.MobCategory.MISC || entityPath.endsWith("_golem");
  }
}
