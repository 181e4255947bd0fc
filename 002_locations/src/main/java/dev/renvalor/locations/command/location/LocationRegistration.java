/*
 * Builds the Brigadier command trees for locations twice: once over CommandSourceStack for the
 * server and once over FabricClientCommandSource for the client. Each executing leaf is bound to a
 * static handler method. Server leaves use ServerLocationManager for both suggestions and
 * execution. Client leaves execute through ClientLocationRouter but take their suggestions from
 * ClientLocationManager. Each factory returns a fresh, unattached literal builder and the class
 * holds no state, so the factories can be called in any order and any number of times.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Defines the Brigadier node shapes for the server and client location
 * commands. The two trees are structurally parallel:
 *
 * <pre>
 * add &lt;name&gt;
 * list [&lt;target&gt;]
 * show &lt;name&gt;
 * edit &lt;name&gt; remove [confirm]
 * edit &lt;name&gt; rename [&lt;newName&gt;]
 * edit &lt;name&gt; description &lt;text&gt;
 * edit &lt;name&gt; color &lt;color&gt;
 * edit &lt;name&gt; symbol &lt;symbol&gt;
 * edit &lt;name&gt; arrivalDistance &lt;distance&gt;
 * edit &lt;name&gt; announcement &lt;mode&gt;
 * edit &lt;name&gt; public &lt;true|false&gt;
 * edit &lt;name&gt; convert &lt;newName&gt;
 * edit &lt;name&gt; hidden &lt;true|false&gt;
 * </pre>
 */
public final class LocationRegistration {
  /**
   * Not instantiable; the class exposes only static factories.
   */
  private LocationRegistration() {
  }

  /**
   * The name is a greedy string, so it takes the rest of the line, spaces included. show and edit
   * read a single word() instead, and a word cannot contain a space.
   */
  public static LiteralArgumentBuilder<CommandSourceStack> serverAddNode() {
    return Commands
      .literal("add")
      .then(
        Commands.argument("name", StringArgumentType.greedyString())
          .executes(ServerLocationManager::add)
      );
  }

  /**
   * Without a target this runs list. With one it runs listTarget. The target takes the rest of the
   * line, so a full dimension id such as minecraft:the_nether fits.
   */
  public static LiteralArgumentBuilder<CommandSourceStack> serverListNode() {
    // The executes on the literal itself is what makes the target optional. Without it, a bare
    // list would be an incomplete command rather than running list.
    return Commands
      .literal("list")
      .executes(ServerLocationManager::list)
      .then(
        Commands.argument("target", StringArgumentType.greedyString())
          .suggests(ServerLocationManager::suggestListTargets)
          .executes(ServerLocationManager::listTarget)
      );
  }

  /**
   * show reads the same single-word name as edit and offers the same suggestEditable completions.
   */
  public static LiteralArgumentBuilder<CommandSourceStack> serverShowNode() {
    return Commands
      .literal("show")
      .then(
        Commands.argument("name", StringArgumentType.word())
          .suggests(ServerLocationManager::suggestEditable)
          .executes(ServerLocationManager::show)
      );
  }

  public static LiteralArgumentBuilder<CommandSourceStack> serverEditNode() {
    // Suggestion providers are only hints to the player. Any word still parses and reaches
    // setColor; the same holds for symbol and announcement mode below.
    RequiredArgumentBuilder<
      CommandSourceStack,
      String
    > colorArg = Commands.argument("color", StringArgumentType.word())
      .suggests(ServerLocationManager::suggestColors)
      .executes(ServerLocationManager::setColor);
    RequiredArgumentBuilder<
      CommandSourceStack,
      String
    > symbolArg = Commands.argument("symbol", StringArgumentType.word())
      .suggests(ServerLocationManager::suggestSymbolNames)
      .executes(ServerLocationManager::setSymbol);
    // Description is greedy, so it consumes everything after the description literal, spaces
    // included. Nothing can be placed after it in this branch.
    RequiredArgumentBuilder<
      CommandSourceStack,
      String
    > descriptionArg = Commands.argument(
      "description",
      StringArgumentType.greedyString()
    )
      .suggests(ServerLocationManager::suggestCurrentDescription)
      .executes(ServerLocationManager::setDescription);
    // The parser enforces -1 to 128 inclusive before setArrival runs. For example, arrivalDistance
    // 200 fails at parse time with Brigadier's own range error and never reaches the handler.
    RequiredArgumentBuilder<
      CommandSourceStack,
      Integer
    > arrivalArg = Commands.argument(
      "distance",
      IntegerArgumentType.integer(-1, 128)
    )
      .executes(ServerLocationManager::setArrival);
    RequiredArgumentBuilder<
      CommandSourceStack,
      String
    > announcementArg = Commands.argument(
      "mode",
      StringArgumentType.word()
    )
      .suggests(ServerLocationManager::suggestAnnouncementModes)
      .executes(ServerLocationManager::setAnnouncement);

    // The name node has no executes of its own, so edit followed by a name alone is incomplete;
    // every action sits under a literal child. remove and rename execute both bare and with a
    // child, giving remove versus remove confirm, and renameClear versus rename with a new name.
    // Handlers fetch arguments by key, and this tree registers the new name as lowercase newname
    // while the client tree uses newName.
    return Commands
      .literal("edit")
      .then(
        Commands.argument("name", StringArgumentType.word())
          .suggests(ServerLocationManager::suggestEditable)
          .then(Commands.literal("color").then(colorArg))
          .then(Commands.literal("symbol").then(symbolArg))
          .then(Commands.literal("description").then(descriptionArg))
          .then(Commands.literal("arrivalDistance").then(arrivalArg))
          .then(Commands.literal("announcement").then(announcementArg))
          .then(
            Commands.literal("public")
              .then(
                Commands.argument("value", BoolArgumentType.bool())
                  .executes(ServerLocationManager::setPublic)
              )
          )
          .then(
            Commands.literal("remove")
              .executes(ServerLocationManager::remove)
              .then(
                Commands.literal("confirm")
                  .executes(ServerLocationManager::confirmRemove)
              )
          )
          .then(
            Commands.literal("rename")
              .executes(ServerLocationManager::renameClear)
              .then(
                Commands.argument("newname", StringArgumentType.greedyString())
                  .executes(ServerLocationManager::rename)
              )
          )
          .then(
            Commands.literal("convert")
              .then(
                Commands.argument("newname", StringArgumentType.greedyString())
                  .executes(ServerLocationManager::convertAutomatic)
              )
          )
          .then(
            Commands.literal("hidden")
              .then(
                Commands.argument("value", BoolArgumentType.bool())
                  .executes(ServerLocationManager::setHidden)
              )
          )
      );
  }

  /**
   * Client counterpart of the server add node, with the same greedy name, executed through
   * ClientLocationRouter.
   */
  public static LiteralArgumentBuilder<FabricClientCommandSource> clientAddNode() {
    return ClientCommands
      .literal("add")
      .then(
        ClientCommands.argument("name", StringArgumentType.greedyString())
          .executes(ClientLocationRouter::add)
      );
  }

  /**
   * As on the server, the executes on the literal makes the target optional. Completions come from
   * ClientLocationManager, and both leaves run through ClientLocationRouter.
   */
  public static LiteralArgumentBuilder<FabricClientCommandSource> clientListNode() {
    return ClientCommands
      .literal("list")
      .executes(ClientLocationRouter::list)
      .then(
        ClientCommands.argument("target", StringArgumentType.greedyString())
          .suggests(ClientLocationManager::suggestListTargets)
          .executes(ClientLocationRouter::listTarget)
      );
  }

  /**
   * Name completions come from suggestEditableTargets rather than the server's suggestEditable.
   */
  public static LiteralArgumentBuilder<FabricClientCommandSource> clientShowNode() {
    return ClientCommands
      .literal("show")
      .then(
        ClientCommands.argument("name", StringArgumentType.word())
          .suggests(ClientLocationManager::suggestEditableTargets)
          .executes(ClientLocationRouter::show)
      );
  }

  /**
   * Mirrors the server edit branches with the same argument types and the same -1 to 128 distance
   * range. Here the whole name subtree is built into one local first and wrapped at the end.
   */
  public static LiteralArgumentBuilder<FabricClientCommandSource> clientEditNode() {
    // The description branch registers no suggestion provider, unlike the server one. The rename
    // and convert arguments are keyed newName in camel case, so client handlers must read that
    // exact key.
    RequiredArgumentBuilder<
      FabricClientCommandSource,
      String
    > nameTarget = ClientCommands.argument("name", StringArgumentType.word())
      .suggests(ClientLocationManager::suggestEditableTargets)
      .then(
        ClientCommands.literal("remove")
          .executes(ClientLocationRouter::promptRemoveLocation)
          .then(
            ClientCommands.literal("confirm")
              .executes(ClientLocationRouter::confirmRemoveLocation)
          )
      )
      .then(
        ClientCommands.literal("rename")
          .executes(ClientLocationRouter::editRenameClear)
          .then(
            ClientCommands.argument(
              "newName",
              StringArgumentType.greedyString()
            )
              .executes(ClientLocationRouter::editRenameLocation)
          )
      )
      .then(
        ClientCommands.literal("description")
          .then(
            ClientCommands.argument(
              "description",
              StringArgumentType.greedyString()
            )
              .executes(ClientLocationRouter::editDescriptionLocation)
          )
      )
      .then(
        ClientCommands.literal("color")
          .then(
            ClientCommands.argument("color", StringArgumentType.word())
              .suggests(ClientLocationManager::suggestColors)
              .executes(ClientLocationRouter::editColorLocation)
          )
      )
      .then(
        ClientCommands.literal("symbol")
          .then(
            ClientCommands.argument("symbol", StringArgumentType.word())
              .suggests(ClientLocationManager::suggestSymbolNames)
              .executes(ClientLocationRouter::editSymbolLocation)
          )
      )
      .then(
        ClientCommands.literal("arrivalDistance")
          .then(
            ClientCommands.argument(
              "distance",
              IntegerArgumentType.integer(-1, 128)
            )
              .executes(ClientLocationRouter::setArrival)
          )
      )
      .then(
        ClientCommands.literal("announcement")
          .then(
            ClientCommands.argument("mode", StringArgumentType.word())
              .suggests(ClientLocationManager::suggestAnnouncementModes)
              .executes(ClientLocationRouter::setAnnouncement)
          )
      )
      .then(
        ClientCommands.literal("public")
          .then(
            ClientCommands.argument("value", BoolArgumentType.bool())
              .executes(ClientLocationRouter::setPublic)
          )
      )
      .then(
        ClientCommands.literal("convert")
          .then(
            ClientCommands.argument(
              "newName",
              StringArgumentType.greedyString()
            )
              .executes(ClientLocationRouter::convertAutomatic)
          )
      )
      .then(
        ClientCommands.literal("hidden")
          .then(
            ClientCommands.argument("value", BoolArgumentType.bool())
              .executes(ClientLocationRouter::setHidden)
          )
      );
    // Brigadier's then() builds the child node at call time, so any branch added to nameTarget
    // after this line would not appear in the returned tree.
    return ClientCommands.literal("edit").then(nameTarget);
  }
}
