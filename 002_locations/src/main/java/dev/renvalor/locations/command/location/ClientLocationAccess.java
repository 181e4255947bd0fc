/*
 * Decides which command paths the client may use, based on whether it hosts an integrated server
 * and on the network handshake status. An integrated host always qualifies. A remote connection
 * counts as unmodded when the handshake reports an unmodded server, or, for a status outside the
 * ones listed, when the preferred mode hint is MULTIPLAYER_CLIENT.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.commons.runtime.RuntimeMode;
import dev.renvalor.locations.network.ClientModeHints;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

public final class ClientLocationAccess {
  private ClientLocationAccess() {}
  
  public static boolean canAccessLocation(FabricClientCommandSource source) {
    // True for an integrated host or an unmodded remote connection; a modded remote guest gets
    // false here.
    return isIntegratedHost(source) || isUnmoddedRemoteClient(source);
  }
  
  public static boolean isIntegratedHost(FabricClientCommandSource source) {
    Minecraft client = source.getClient();
    return client != null && client.hasSingleplayerServer();
  }
  
  public static boolean isModdedRemoteGuest(FabricClientCommandSource source) {
    Minecraft client = source.getClient();
    if (client != null && !client.hasSingleplayerServer()) {
      return handshakeStatus() == ClientHandshakeStatus.MODDED_SERVER;
    }
    return false;
  }
  
  public static boolean usesClientBiomeOverlay(Minecraft client) {
    // Same decision as isUnmoddedRemoteClient, but taking the client directly; a null client or an
    // integrated host never uses the overlay.
    if (client == null || client.hasSingleplayerServer()) {
      return false;
    }
    ClientHandshakeStatus status = handshakeStatus();
    if (status == ClientHandshakeStatus.UNMODDED_SERVER) {
      return true;
    }
    // The statuses named here give a definite answer; any other status falls through to the
    // preferred mode hint.
    if (status == ClientHandshakeStatus.IDLE
        || status == ClientHandshakeStatus.AWAITING_RESPONSE
        || status == ClientHandshakeStatus.MODDED_SERVER
        || status == ClientHandshakeStatus.VERSION_MISMATCH) {
      return false;
    }
    return ClientModeHints.getPreferredMode() == RuntimeMode.MULTIPLAYER_CLIENT;
  }
  
  public static boolean isUnmoddedRemoteClient(FabricClientCommandSource source) {
    Minecraft client = source.getClient();
    if (client == null || client.hasSingleplayerServer()) {
      return false;
    }
    ClientHandshakeStatus status = handshakeStatus();
    if (status == ClientHandshakeStatus.UNMODDED_SERVER) {
      return true;
    }
    if (status == ClientHandshakeStatus.IDLE
        || status == ClientHandshakeStatus.AWAITING_RESPONSE
        || status == ClientHandshakeStatus.MODDED_SERVER
        || status == ClientHandshakeStatus.VERSION_MISMATCH) {
      return false;
    }
    return ClientModeHints.getPreferredMode() == RuntimeMode.MULTIPLAYER_CLIENT;
  }
  
  public static String handshakeStatusLabel() {
    return handshakeStatus().name();
  }
  
  private static ClientHandshakeStatus handshakeStatus() {
    // Without a coordinator the status counts as IDLE, so the remote checks return false and the
    // label reads IDLE.
    if (LocationsHandshakeCoordinator.get() == null) {
      return ClientHandshakeStatus.IDLE;
    }
    return LocationsHandshakeCoordinator.get().status();
  }
}
