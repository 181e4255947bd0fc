// Stand-in for Minecraft's ProjectileUtil (not served by any registry here): the entity a ray meets first.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, float pickRadius) {
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(shooter, box, filter)) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(pickRadius).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < nearestDistance) {
                nearest = entity;
                nearestDistance = from.distanceToSqr(hit.get());
            }
        }
        // Only the entity is kept, while Minecraft's result also records the point where the ray
        // met it.
        return nearest == null ? null : new EntityHitResult(nearest);
    }
}
