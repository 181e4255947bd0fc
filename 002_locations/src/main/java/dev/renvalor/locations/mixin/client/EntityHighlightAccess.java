/*
 * Mixin accessor that exposes Entity's shared-flag getter and setter, so other code can read and
 * set one of an entity's packed flag bits.
 */
package dev.renvalor.locations.mixin.client;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Entity.class)
public interface EntityHighlightAccess {
    @Invoker("getSharedFlag")
    boolean locations$getSharedFlag(int flag);

    @Invoker("setSharedFlag")
    void locations$setSharedFlag(int flag, boolean value);
}
