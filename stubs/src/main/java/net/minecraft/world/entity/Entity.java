// Stand-in for Minecraft's Entity (not served by any registry here): position, rotation, box,
// type, data components and the shared flags (index 6 is the glowing outline).
package net.minecraft.world.entity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** Told when a shared flag of an entity changes, so the host can show an outline. */
    public static BiConsumer<Entity, Integer> flagListener = (entity, flag) -> { };

    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    protected double x;
    protected double y;
    protected double z;
    protected float yRot;
    protected float xRot;
    protected boolean removed;
    private byte sharedFlags;
    /** The game sends an entity's flags to its clients only when they change. */
    private boolean sharedFlagsChanged;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return type.getDescription();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, y + getBbHeight() * 0.85, z);
    }

    /** Yaw 0 looks along +z, yaw 90 along -x; positive pitch looks down. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public boolean isAlive() {
        return !removed;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> component) {
        return (T) components.get(component);
    }

    public <T> void setComponent(DataComponentType<T> component, T value) {
        components.put(component, value);
    }

    protected boolean getSharedFlag(int flag) {
        return (sharedFlags & (1 << flag)) != 0;
    }

    protected void setSharedFlag(int flag, boolean value) {
        boolean old = getSharedFlag(flag);
        sharedFlags = (byte) (value ? sharedFlags | (1 << flag) : sharedFlags & ~(1 << flag));
        if (old != value) {
            sharedFlagsChanged = true;
            flagListener.accept(this, flag);
        }
    }

    public boolean isCurrentlyGlowing() {
        return getSharedFlag(6);
    }

    /** Takes one summon option (a variant slug, "baby"...) if it applies to this kind of entity. */
    public boolean applyOption(String option) {
        return false;
    }

    /**
     * Copies what a client learns of this entity from the server onto its client-side twin: the
     * base state, the shared flags and every non-transient field of the subclasses (age, variant...).
     * A client learns the flags when it first sees the entity (the new twin's id is still its own)
     * and then when they change, so a flag set on the twin by the client alone holds until then.
     */
    public void copyStateTo(Entity twin) {
        if (sharedFlagsChanged || !twin.uuid.equals(uuid)) {
            for (int flag = 0; flag < Byte.SIZE; flag++) {
                twin.setSharedFlag(flag, getSharedFlag(flag));
            }
            sharedFlagsChanged = false;
        }
        twin.uuid = uuid;
        twin.setPos(x, y, z);
        twin.setRot(yRot, xRot);
        twin.removed = removed;
        twin.components.putAll(components);
        try {
            for (Class<?> type = getClass(); type != Entity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(twin, field.get(this));
                    }
                }
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    protected static <E extends Enum<E>> E enumOption(Class<E> type, String option) {
        for (E value : type.getEnumConstants()) {
            if (value.name().equalsIgnoreCase(option) || value.name().replace("_", "").equalsIgnoreCase(option)) {
                return value;
            }
        }
        return null;
    }
}
