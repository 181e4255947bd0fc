/*
 * Wires client-side automatic capture into Fabric client events. Every received game message is
 * checked for a spawn-point notice. Each end of a client tick first runs death detection, then the
 * optional callback the caller passes in.
 */
package dev.renvalor.locations.automatic;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;

public final class AutomaticCaptureClientBootstrap {
    private AutomaticCaptureClientBootstrap() {
    }

    public static void register(Consumer<Minecraft> onEndClientTick) {
        ClientReceiveMessageEvents.GAME.register((message, overlay) ->
                ClientAutomaticCapture.onSpawnPointSetMessage(message));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ClientAutomaticCapture.onEndClientTick(client);
            // Passing null registers only the capture logic, with no extra tick work.
            if (onEndClientTick != null) {
                onEndClientTick.accept(client);
            }
        });
    }

    public static void onDisconnect() {
        // Clears the alive/dead edge flag so a new connection does not start from the previous
        // session's death state.
        ClientAutomaticCapture.resetSessionState();
    }
}
