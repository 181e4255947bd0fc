/*
 * Picks the mob an inspect command targets and formats its properties as strings for
 * InspectPresenter. Only Mob instances whose registry path EntityVariants reports as a mob type
 * count as targets. findInspectTarget tries a look ray first and falls back to the nearest
 * candidate in a cube around the eyes, while findFurthestTrackableMob scans a box covering the
 * whole level. Numeric formatters use Locale.ROOT, so decimals always use a dot.
 */
package dev.renvalor.locations.command.inspect;

import dev.renvalor.locations.command.track.EntityVariants;
import dev.renvalor.locations.command.track.TrackEntityCatalog;
import dev.renvalor.locations.utils.EntityTrackingHorizon;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.fish.Salmon;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class InspectSupport
{
	/**
	 * Serves as the crosshair ray length and as the half-width of the search cubes, so each cube
	 * spans 128 blocks per axis.
	 */
	private static final double MOB_SEARCH_RADIUS = 64.0d;

	/**
	 * The slug is what the presenter prints in the "selection" row.
	 */
	public enum SelectionMethod
	{
		CROSSHAIR("crosshair"),
		NEAREST("nearest"),
		FURTHEST("furthest");

		private final String slug;

		SelectionMethod(String slug)
		{
			this.slug = slug;
		}

		public String slug()
		{
			return slug;
		}
	}

	public record InspectTarget(
		Entity entity,
		SelectionMethod selectionMethod
	)
	{
	}

	private InspectSupport()
	{
	}

	/**
	 * A crosshair hit wins even when another mob is closer. Null is returned when the level is
	 * null or no trackable mob is found by either method.
	 */
	public static InspectTarget findInspectTarget(Entity origin)
	{
		if(origin.level() == null) return null;

		Entity crosshairTarget = findCrosshairTarget(origin);
		if(crosshairTarget != null)
		{
			return new InspectTarget(crosshairTarget, SelectionMethod.CROSSHAIR);
		}

		Entity nearestTarget = findNearestTrackableMob(origin, origin.getEyePosition(1.0F));
		if(nearestTarget == null) return null;

		return new InspectTarget(nearestTarget, SelectionMethod.NEAREST);
	}

	/**
	 * Ranks candidates by squared distance from the eyes, which keeps the same order as true
	 * distance without a square root. Returns null when the level holds no trackable entity.
	 */
	public static InspectTarget findFurthestTrackableMob(Entity origin)
	{
		if(origin.level() == null) return null;

		Vec3 center = origin.getEyePosition(1.0F);
		// Box large enough to cover every loaded entity in the level
		AABB searchBox = origin.getBoundingBox().inflate(30_000_000.0d);
		// The null excluded entity means the origin itself is kept if it passes isTrackable.
		List<Entity> candidates = origin.level().getEntities((Entity) null, searchBox, InspectSupport::isTrackable);

		Entity furthest = candidates.stream()
			.max(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)))
			.orElse(null);

		if(furthest == null) return null;

		return new InspectTarget(furthest, SelectionMethod.FURTHEST);
	}

	public static EntityTrackingHorizon.Horizon resolveFurthestHorizon(Entity viewer, Entity target)
	{
		return EntityTrackingHorizon.resolveForInspectFurthest(viewer, target);
	}

	/**
	 * The cube is centred on the block containing the point, not the exact point: a centre of
	 * (10.7, 64.2, -3.5) gives block (10, 64, -4) and a box from (-54, 0, -68) to (74, 128, 60).
	 * Being a cube, it reaches about 110 blocks at its corners; the winner is picked by exact
	 * squared distance to the centre.
	 */
	public static Entity findNearestTrackableMob(Entity origin, Vec3 center)
	{
		if(origin.level() == null) return null;

		BlockPos blockCenter = BlockPos.containing(center);
		AABB searchBox = new AABB(
			blockCenter.getX() - MOB_SEARCH_RADIUS,
			blockCenter.getY() - MOB_SEARCH_RADIUS,
			blockCenter.getZ() - MOB_SEARCH_RADIUS,
			blockCenter.getX() + MOB_SEARCH_RADIUS,
			blockCenter.getY() + MOB_SEARCH_RADIUS,
			blockCenter.getZ() + MOB_SEARCH_RADIUS
		);
		List<Entity> candidates = origin.level().getEntities((Entity) null, searchBox, InspectSupport::isTrackable);

		return candidates.stream()
			.min(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)))
			.orElse(null);
	}

	/**
	 * Casts from the eyes 64 blocks along the look vector. The candidate box is the origin's box
	 * swept along that vector and grown by one block, so mobs lying beside the ray are still
	 * tested.
	 */
	private static Entity findCrosshairTarget(Entity origin)
	{
		Vec3 from = origin.getEyePosition(1.0F);
		Vec3 look = origin.getViewVector(1.0F);
		Vec3 to = from.add(look.scale(MOB_SEARCH_RADIUS));
		AABB searchBox = origin.getBoundingBox().expandTowards(look.scale(MOB_SEARCH_RADIUS)).inflate(1.0);

		EntityHitResult hit = ProjectileUtil.getEntityHitResult(
			origin.level(),
			origin,
			from,
			to,
			searchBox,
			InspectSupport::isTrackable,
			0.0F
		);
		if(hit == null) return null;

		Entity entity = hit.getEntity();
		// The hit is checked again with isTrackable before it is returned.
		return isTrackable(entity) ? entity : null;
	}

	public static boolean isTrackable(Entity entity)
	{
		// Only the path of the registry key is compared, so the namespace plays no part in the
		// check.
		if(!(entity instanceof Mob)) return false;

		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		return id != null && EntityVariants.isMobType(id.getPath());
	}

	/**
	 * An entity type with no registry key gives an empty string instead of null.
	 */
	public static String entityTypePath(Entity entity)
	{
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		return id == null ? "" : id.getPath();
	}

	public static String resolveVariant(Entity entity)
	{
		String variant = EntityVariants.getVariantString(entity);
		return variant == null ? "" : variant;
	}

	/**
	 * Returns "n/a" when the catalog reports no age for the type, "baby" or "adult" for living
	 * entities, and "unknown" otherwise.
	 */
	public static String resolveAgeGroup(Entity entity, boolean hasAge)
	{
		if(!hasAge) return "n/a";

		if(entity instanceof LivingEntity living)
		{
			return living.isBaby() ? "baby" : "adult";
		}

		return "unknown";
	}

	public static boolean variantInCatalog(String entityType, String variant)
	{
		if(variant == null || variant.isBlank())
		{
			return !TrackEntityCatalog.hasVariants(entityType);
		}
		return TrackEntityCatalog.isKnownVariant(entityType, variant);
	}

	public static String formatBoolean(boolean value)
	{
		return value ? "true" : "false";
	}

	/**
	 * Keeps only the first eight characters, the first hex group of the standard form, so
	 * "123e4567-e89b-..." shows as "123e4567"; different mobs can share this short form.
	 */
	public static String formatEntityId(UUID uuid)
	{
		if(uuid == null) return "-";

		String value = uuid.toString();
		return value.length() <= 8 ? value : value.substring(0, 8);
	}

	public static String formatPosition(Entity entity)
	{
		return String.format(Locale.ROOT, "%.1f, %.1f, %.1f", entity.getX(), entity.getY(), entity.getZ());
	}

	/**
	 * Measures from the entities' positions, not the eyes, so it can differ slightly from the
	 * eye-based distance used to pick nearest and furthest targets.
	 */
	public static String formatDistance(Entity viewer, Entity target)
	{
		return String.format(Locale.ROOT, "%.2f", Math.sqrt(viewer.distanceToSqr(target)));
	}

	public static String formatHitbox(Entity entity)
	{
		return String.format(Locale.ROOT, "%.2f x %.2f", entity.getBbWidth(), entity.getBbHeight());
	}

	/**
	 * The cube is centred on the target's block, and the target passes its own filter, so the
	 * count includes the target and is at least one for a trackable target.
	 */
	public static int countNearbySameType(Entity origin, Entity target)
	{
		if(origin.level() == null) return 0;

		String entityType = entityTypePath(target);
		BlockPos blockCenter = target.blockPosition();
		AABB searchBox = new AABB(
			blockCenter.getX() - MOB_SEARCH_RADIUS,
			blockCenter.getY() - MOB_SEARCH_RADIUS,
			blockCenter.getZ() - MOB_SEARCH_RADIUS,
			blockCenter.getX() + MOB_SEARCH_RADIUS,
			blockCenter.getY() + MOB_SEARCH_RADIUS,
			blockCenter.getZ() + MOB_SEARCH_RADIUS
		);

		return origin.level().getEntities((Entity) null, searchBox, candidate ->
		{
			if(!isTrackable(candidate)) return false;
			return entityType.equals(entityTypePath(candidate));
		}).size();
	}

	/**
	 * Gives an empty string for any entity that is not a Salmon.
	 */
	public static String formatSalmonScale(Entity entity)
	{
		if(entity instanceof Salmon salmon)
		{
			return String.format(Locale.ROOT, "%.2f", salmon.getSalmonScale());
		}
		return "";
	}

	/**
	 * Reports the enum ordinal of the salmon variant, so the number follows the declaration order
	 * of that enum.
	 */
	public static String formatSalmonVariantId(Entity entity)
	{
		if(entity instanceof Salmon salmon)
		{
			return Integer.toString(salmon.getVariant().ordinal());
		}
		return "";
	}
}
