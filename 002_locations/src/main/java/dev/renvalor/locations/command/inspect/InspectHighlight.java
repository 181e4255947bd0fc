package dev.renvalor.locations.command.inspect;

import dev.renvalor.locations.mixin.client.EntityHighlightAccess;

import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Temporary glowing outline for inspect results on both server and client sides.
 */
public final class InspectHighlight {

    /** Two seconds at twenty TPS. */
    private static final int HIGHLIGHT_TICKS = 40;

    /**
     * Index passed to the shared-flag accessors. Its prior value is saved and restored around each
     * client highlight.
     */
    private static final int OUTLINE_FLAG = 6;

    /**
     * removeIf runs on a snapshot, so entries added during a tick do not disturb the sweep.
     */
    private static final CopyOnWriteArrayList<ClientHighlight> CLIENT_HIGHLIGHTS = new CopyOnWriteArrayList<>();

    private InspectHighlight() {}

    public static void highlight(Entity entity, MinecraftServer server) {
        // Only living entities can take a mob effect. Anything else, or a null server, is ignored.
        if (entity == null || server == null || !(entity instanceof LivingEntity living)) {
            return;
        }

        // Amplifier 0, with ambient, particles and icon all off, so only the outline shows.
        living.addEffect(new MobEffectInstance(
                MobEffects.GLOWING,
                HIGHLIGHT_TICKS,
                0,
                false,
                false,
                false
        ));
    }

    public static void highlightClient(Entity entity) {
        // Only entities from a client-side level are handled here. Server entities go through
        // highlight.
        if (entity == null || entity.level() == null || !entity.level().isClientSide()) {
            return;
        }

        EntityHighlightAccess access = (EntityHighlightAccess) entity;
        // The old value is kept so that expiry restores it instead of clearing an outline that was
        // already on. A pending entry for the same entity is replaced and hands on the value it
        // kept, since the flag it sees now is its own outline.
        boolean previousOutline = access.locations$getSharedFlag(OUTLINE_FLAG);
        for (ClientHighlight pending : CLIENT_HIGHLIGHTS) {
            if (pending.entity == entity && CLIENT_HIGHLIGHTS.remove(pending)) {
                previousOutline = pending.previousOutline;
            }
        }

        access.locations$setSharedFlag(OUTLINE_FLAG, true);

        // Example: game time 1000 gives removeAt 1040. The first tick at or after 1040 restores
        // the flag.
        long removeAt = entity.level().getGameTime() + HIGHLIGHT_TICKS;

        CLIENT_HIGHLIGHTS.add(new ClientHighlight(entity, previousOutline, removeAt));
    }

    public static void tickClient() {
        Minecraft client = Minecraft.getInstance();
        // With no world loaded, all pending entries are dropped and no flags are restored.
        if (client.level == null) {
            CLIENT_HIGHLIGHTS.clear();
            return;
        }

        long gameTime = client.level.getGameTime();

        CLIENT_HIGHLIGHTS.removeIf(highlight -> {
            if (highlight.entity.isAlive() && gameTime < highlight.removeAtTick) {
                return false;
            }

            // Dead entities are removed without touching their flag.
            if (highlight.entity.isAlive()) {
                EntityHighlightAccess access = (EntityHighlightAccess) highlight.entity;
                access.locations$setSharedFlag(OUTLINE_FLAG, highlight.previousOutline);
            }

            return true;
        });
    }

    private record ClientHighlight(
            Entity entity,
            boolean previousOutline,
            long removeAtTick
    ) {
    }
}
