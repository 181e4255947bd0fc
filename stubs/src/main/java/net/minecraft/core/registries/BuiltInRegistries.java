// Stand-in for Minecraft's BuiltInRegistries (not served by any registry here): the entity kinds
// of the stand-in game, with vanilla ids, categories and rough sizes.
package net.minecraft.core.registries;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fish.Salmon;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.nautilus.ZombieNautilus;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;

import static net.minecraft.world.entity.MobCategory.*;

public class BuiltInRegistries {
    private static final MappedRegistry<EntityType<?>> ENTITY_TYPES = new MappedRegistry<>(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("pig"));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = ENTITY_TYPES;

    static {
        entity("axolotl", Axolotl::new, AXOLOTLS, 0.75F, 0.42F, 10);
        // Bats, bees, monsters, golems and squid are made as plain Mob here, not as their own
        // classes as in the game, so they have no kind-specific behaviour.
        entity("bat", Mob::new, AMBIENT, 0.5F, 0.9F, 5);
        entity("bee", Mob::new, CREATURE, 0.7F, 0.6F, 8);
        entity("cat", Cat::new, CREATURE, 0.6F, 0.7F, 8);
        entity("chicken", Chicken::new, CREATURE, 0.4F, 0.7F, 10);
        entity("cow", Cow::new, CREATURE, 0.9F, 1.4F, 10);
        entity("creeper", Mob::new, MONSTER, 0.6F, 1.7F, 8);
        entity("enderman", Mob::new, MONSTER, 0.6F, 2.9F, 8);
        entity("fox", Fox::new, CREATURE, 0.6F, 0.7F, 8);
        entity("frog", Frog::new, CREATURE, 0.5F, 0.5F, 10);
        entity("goat", Goat::new, CREATURE, 0.9F, 1.3F, 10);
        entity("horse", Horse::new, CREATURE, 1.4F, 1.6F, 10);
        entity("iron_golem", Mob::new, MISC, 1.4F, 2.7F, 10);
        entity("llama", Llama::new, CREATURE, 0.9F, 1.87F, 10);
        entity("mooshroom", MushroomCow::new, CREATURE, 0.9F, 1.4F, 10);
        entity("panda", Panda::new, CREATURE, 1.3F, 1.25F, 10);
        entity("parrot", Parrot::new, CREATURE, 0.5F, 0.9F, 8);
        entity("pig", Pig::new, CREATURE, 0.9F, 0.9F, 10);
        entity("rabbit", Rabbit::new, CREATURE, 0.4F, 0.5F, 8);
        entity("salmon", Salmon::new, WATER_AMBIENT, 0.7F, 0.4F, 4);
        entity("sheep", Sheep::new, CREATURE, 0.9F, 1.3F, 10);
        entity("skeleton", Mob::new, MONSTER, 0.6F, 1.99F, 8);
        entity("snow_golem", Mob::new, MISC, 0.7F, 1.9F, 8);
        entity("spider", Mob::new, MONSTER, 1.4F, 0.9F, 8);
        entity("squid", Mob::new, WATER_CREATURE, 0.8F, 0.8F, 8);
        entity("trader_llama", Llama::new, CREATURE, 0.9F, 1.87F, 10);
        entity("wolf", Wolf::new, CREATURE, 0.6F, 0.85F, 10);
        entity("zombie", Mob::new, MONSTER, 0.6F, 1.95F, 8);
        entity("zombie_nautilus", ZombieNautilus::new, WATER_CREATURE, 0.875F, 0.95F, 10);
        // Armor stands and items get no factory here, though the game can create both from their
        // types.
        entity("armor_stand", null, MISC, 0.5F, 1.975F, 10);
        entity("item", null, MISC, 0.25F, 0.25F, 6);
        entity("player", null, MISC, 0.6F, 1.8F, 32);
    }

    private static <T extends Entity> void entity(String path, BiFunction<EntityType<T>, net.minecraft.world.level.Level, T> factory,
                                                  MobCategory category, float width, float height, int trackingRange) {
        // Every kind gets an empty tag set, where the game binds entity-type tags from data.
        ENTITY_TYPES.register(Identifier.withDefaultNamespace(path), new EntityType<>(factory, category, width, height, trackingRange), Set.of());
    }
}
