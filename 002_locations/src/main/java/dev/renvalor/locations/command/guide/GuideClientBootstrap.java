/*
 * Hooks the client guide tick into the end of every client tick.
 */
package dev.renvalor.locations.command.guide;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class GuideClientBootstrap
{
    private GuideClientBootstrap()
    {
    }

    public static void register()
    {
        ClientTickEvents.END_CLIENT_TICK.register(ClientGuideManager::tick);
    }
}
