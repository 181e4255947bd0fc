/*
 * Lets client commands act on the integrated singleplayer server. Each public handler reads its
 * Brigadier arguments on the client thread and passes a ServerAction to runOnIntegratedServer.
 * That method queues the action on the server thread, with a command source built for the
 * server-side copy of the local player. Some handlers check their input first (announcement mode,
 * track query) and report errors locally without queuing anything. A return value only says
 * whether work was queued: 1 when queued, and 0 when the input was rejected or no integrated
 * server or matching server player exists, so a server manager's own result never reaches the
 * caller.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.renvalor.locations.announcement.AnnouncementMode;
import dev.renvalor.locations.command.biome.BiomeVariants;
import dev.renvalor.locations.command.biome.ClientBiomeManager;
import dev.renvalor.locations.command.biome.ServerBiomeManager;
import dev.renvalor.locations.command.guide.ServerGuideManager;
import dev.renvalor.locations.command.inspect.Inspect;
import dev.renvalor.locations.command.inspect.InspectHighlight;
import dev.renvalor.locations.command.inspect.InspectSupport;
import dev.renvalor.locations.command.teleport.ServerTeleportManager;
import dev.renvalor.locations.command.track.ServerTrackingManager;
import dev.renvalor.locations.command.track.TrackQueryParser;
import dev.renvalor.locations.command.track.TrackTarget;
import dev.renvalor.locations.command.waypoint.ServerWaypointManager;
import dev.renvalor.locations.command.waypoint.Waypoint;
import dev.renvalor.locations.command.waypoint.WaypointCoordinates;
import dev.renvalor.locations.utils.Format;

import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class ClientIntegratedLocationForward {
  private ClientIntegratedLocationForward() {}
  
  /**
   * Arguments are read before queuing, so a missing argument fails here on the client thread
   * rather than later on the server.
   */
  public static int add(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerLocationManager.add(source, name));
  }
  
  public static int list(CommandContext<FabricClientCommandSource> context) {
    return runOnIntegratedServer(context, ServerLocationManager::list);
  }
  
  public static int listTarget(CommandContext<FabricClientCommandSource> context) {
    String target = StringArgumentType.getString(context, "target");
    return runOnIntegratedServer(context, source -> ServerLocationManager.listTarget(source, target));
  }
  
  public static int show(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerLocationManager.show(source, name));
  }
  
  public static int promptRemoveLocation(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerLocationManager.promptRemove(source, name));
  }
  
  public static int confirmRemoveLocation(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerLocationManager.confirmRemove(source, name));
  }
  
  public static int editRenameClear(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerLocationManager.renameClear(source, name));
  }
  
  public static int editRenameLocation(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    String newName = StringArgumentType.getString(context, "newName");
    return runOnIntegratedServer(context, source -> ServerLocationManager.rename(source, name, newName));
  }
  
  public static int editDescriptionLocation(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    String description = StringArgumentType.getString(context, "description");
    return runOnIntegratedServer(context, source -> ServerLocationManager.setDescription(source, name, description));
  }
  
  public static int editColorLocation(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    String color = StringArgumentType.getString(context, "color");
    return runOnIntegratedServer(context, source -> ServerLocationManager.setColor(source, name, color));
  }
  
  public static int editSymbolLocation(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    String symbol = StringArgumentType.getString(context, "symbol");
    return runOnIntegratedServer(context, source -> ServerLocationManager.setSymbol(source, name, symbol));
  }
  
  public static int setArrival(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    int distance = IntegerArgumentType.getInteger(context, "distance");
    return runOnIntegratedServer(context, source -> ServerLocationManager.setArrival(source, name, distance));
  }
  
  public static int setAnnouncement(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    String mode = StringArgumentType.getString(context, "mode");
    // Checked on the client so a bad mode is reported at once and returns 0 without scheduling any
    // server work.
    if (!AnnouncementMode.isValid(mode)) {
      FabricClientCommandSource source = context.getSource();
      source.sendError(Format.errorMessage(Component.translatable("locations.location.invalid_announcement_mode", mode)));
      return 0;
    }
    return runOnIntegratedServer(context, source -> ServerLocationManager.setAnnouncement(source, name, mode));
  }
  
  public static int convertAutomatic(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    String newName = StringArgumentType.getString(context, "newName");
    return runOnIntegratedServer(context, source -> ServerLocationManager.convertAutomatic(source, name, newName));
  }
  
  public static int setHidden(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    boolean hidden = BoolArgumentType.getBool(context, "value");
    return runOnIntegratedServer(context, source -> ServerLocationManager.setHidden(source, name, hidden));
  }
  
  public static int setPublic(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    boolean isPublic = BoolArgumentType.getBool(context, "value");
    return runOnIntegratedServer(context, source -> ServerLocationManager.setPublic(source, name, isPublic));
  }
  
  public static int guideStart(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerGuideManager.start(source, name));
  }
  
  public static int guideStop(CommandContext<FabricClientCommandSource> context) {
    return runOnIntegratedServer(context, ServerGuideManager::stop);
  }
  
  public static int teleport(CommandContext<FabricClientCommandSource> context) {
    String name = StringArgumentType.getString(context, "name");
    return runOnIntegratedServer(context, source -> ServerTeleportManager.teleport(source, name));
  }
  
  /**
   * The three track entry points differ only in how many optional tokens they pass on; the absent
   * ones are null.
   */
  public static int trackStart(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return forwardTrackStart(context, null, null);
  }
  
  public static int trackStartWithModifier(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return forwardTrackStart(context, StringArgumentType.getString(context, "modifier"), null);
  }
  
  public static int trackStartWithModifierAndAge(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return forwardTrackStart(context, StringArgumentType.getString(context, "modifier"), StringArgumentType.getString(context, "age"));
  }
  
  private static int forwardTrackStart(CommandContext<FabricClientCommandSource> context, String modifier, String ageToken) throws CommandSyntaxException {
    // Lowercased with Locale.ROOT so the result does not depend on the user's locale, e.g.
    // "Zombie" becomes "zombie" everywhere.
    String entityType = StringArgumentType.getString(context, "entity").toLowerCase(Locale.ROOT);
    TrackQueryParser.Result parsed = TrackQueryParser.parse(entityType, modifier, ageToken);
    // A parse failure is shown using the parser's translation key and arguments, and nothing is
    // sent to the server.
    if (!parsed.success()) {
      FabricClientCommandSource source = context.getSource();
      source.sendError(Format.errorMessage(Component.translatable(parsed.errorKey(), parsed.errorArgs())));
      return 0;
    }
    TrackTarget target = parsed.target();
    return runOnIntegratedServer(context, source -> ServerTrackingManager.start(source, target));
  }
  
  public static int trackStop(CommandContext<FabricClientCommandSource> context) {
    return runOnIntegratedServer(context, ServerTrackingManager::stop);
  }
  
  public static int inspectMob(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    int result = runOnIntegratedServer(context, Inspect::mob);
    // The result is 1 whenever Inspect::mob was queued, so this highlight runs on the client
    // thread right away, independent of what the server-side inspect later does; the target is
    // looked up again from the client player.
    if (result > 0 && context.getSource().getPlayer() != null) {
      InspectSupport.InspectTarget target = InspectSupport.findInspectTarget(context.getSource().getPlayer());
      if (target != null) {
        InspectHighlight.highlightClient(target.entity());
      }
    }
    return result;
  }
  
  public static int inspectFurthestMob(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return runOnIntegratedServer(context, Inspect::furthestMob);
  }
  
  public static int inspectBiomeSearch(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    return runOnIntegratedServer(context, Inspect::biomeSearch);
  }
  
  public static int biomeStart(CommandContext<FabricClientCommandSource> context) {
    // Both client resets happen before the server start is queued, so old client biome state is
    // cleared whichever way the server call ends.
    ClientBiomeManager.cleanup();
    ClientBiomeManager.clearOverlay();
    // collectInputs reads the command context inside the lambda, so it runs on the server thread,
    // not the client thread.
    return runOnIntegratedServer(context, source -> ServerBiomeManager.start(source, BiomeVariants.collectInputs(context)));
  }
  
  public static int biomeStop(CommandContext<FabricClientCommandSource> context) {
    ClientBiomeManager.cleanup();
    ClientBiomeManager.clearOverlay();
    return runOnIntegratedServer(context, ServerBiomeManager::stop);
  }
  
  public static int waypointAddAtFeet(CommandContext<FabricClientCommandSource> context) {
    // getPlayerOrException runs on the server thread; if it throws a CommandSyntaxException,
    // runOnIntegratedServer reports it back to the source.
    return runOnIntegratedServer(context, source -> Waypoint.addAtFeet(source.getPlayerOrException()));
  }
  
  public static int waypointAddAtPosition(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    // This is read here on the client thread, where the position it is relative to is current.
    BlockPos pos = WaypointCoordinates.getClientBlockPos(context, "pos");
    // Color and dimension are read from the context inside the lambda, on the server thread; the
    // dimension needs the ServerPlayer to find the current dimension.
    return runOnIntegratedServer(context, source -> {
      ServerPlayer player = source.getPlayerOrException();
      return Waypoint.addAtPosition(
          player,
          pos,
          optionalString(context, "color"),
          optionalDimension(context, player));
    });
  }
  
  public static int waypointClearAll(CommandContext<FabricClientCommandSource> context) {
    return runOnIntegratedServer(context, source -> Waypoint.clearAll(source.getPlayerOrException()));
  }
  
  public static int waypointClearNearest(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
    // Read before queuing, like the position in waypointAddAtPosition.
    BlockPos pos = WaypointCoordinates.getClientBlockPos(context, "pos");
    return runOnIntegratedServer(context, source -> {
      ServerPlayer player = source.getPlayerOrException();
      return Waypoint.clearNearest(player, pos, optionalDimension(context, player));
    });
  }
  
  public static int waypointRemoveClosest(CommandContext<FabricClientCommandSource> context) {
    return runOnIntegratedServer(context, source -> ServerWaypointManager.removeClosestInCurrentDimension(source.getPlayerOrException()));
  }
  
  /**
   * Brigadier's getArgument throws IllegalArgumentException when the argument is not part of the
   * matched command branch, so null here means the user left it out.
   */
  private static String optionalString(CommandContext<FabricClientCommandSource> context, String name) {
    try {
      return StringArgumentType.getString(context, name);
    } catch (IllegalArgumentException ignored) {
      return null;
    }
  }
  
  /**
   * With no dimension argument this returns the player's current dimension; otherwise the raw text
   * is resolved by WaypointCoordinates, with the current dimension passed alongside it.
   */
  private static String optionalDimension(CommandContext<FabricClientCommandSource> context, ServerPlayer player) {
    String raw = optionalString(context, "dimension");
    if (raw == null) {
      return WaypointCoordinates.currentDimension(player);
    }
    return WaypointCoordinates.resolveDimension(raw, WaypointCoordinates.currentDimension(player));
  }
  
  /**
   * Both the server and a matching server player must exist; on a remote connection
   * getSingleplayerServer is null, so the call falls through to the forward_unavailable error and
   * returns 0.
   */
  private static int runOnIntegratedServer(CommandContext<FabricClientCommandSource> context, ServerAction action) {
    Minecraft client = context.getSource().getClient();
    IntegratedServer server = client.getSingleplayerServer();
    ServerPlayer serverPlayer = resolveServerPlayer(client);
    if (server != null && serverPlayer != null) {
      // execute queues the lambda on the server thread, so the action runs later and this method
      // returns before it does.
      server.execute(() -> {
        // The source is built from the server-side player, so the action sees that player's
        // position, level and permission level.
        CommandSourceStack source = serverPlayer.createCommandSourceStack();
        try {
          action.run(source);
        } catch (CommandSyntaxException ex) {
          source.sendFailure(Format.errorMessage(Component.literal(ex.getMessage())));
        }
      });
      // 1 means queued, not succeeded; the action's own int result is discarded inside the lambda.
      return 1;
    }
    context.getSource().sendError(Format.errorMessage(Component.translatable("locations.config.forward_unavailable")));
    return 0;
  }
  
  /**
   * Finds the integrated server's ServerPlayer for the local client player by UUID; null when
   * there is no local player, no integrated server, or no matching UUID in the server's player
   * list.
   */
  @Nullable
  private static ServerPlayer resolveServerPlayer(Minecraft client) {
    if (client.player == null) {
      return null;
    }
    IntegratedServer server = client.getSingleplayerServer();
    if (server == null) {
      return null;
    }
    return server.getPlayerList().getPlayer(client.player.getUUID());
  }
  
  /**
   * Works like a function from source to int, but may throw CommandSyntaxException, so handlers
   * can call getPlayerOrException and the server managers directly.
   */
  @FunctionalInterface
  private interface ServerAction {
    int run(CommandSourceStack source) throws CommandSyntaxException;
  }
}
