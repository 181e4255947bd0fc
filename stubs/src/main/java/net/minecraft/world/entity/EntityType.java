// Stand-in for Minecraft's EntityType (not served by any registry here): a kind of entity with its
// category, size, tracking range and a factory for summoning.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final int clientTrackingRange;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category, float width, float height, int clientTrackingRange) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
    }

    /** Null for a kind that cannot be summoned. */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public boolean canSummon() {
        return factory != null;
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** In chunks. */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public String getDescriptionId() {
        return Util.makeDescriptionId("entity", BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }
}
