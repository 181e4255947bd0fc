// Host example (a stand-in for the game around the mod, not part of the mod): a dedicated or
// integrated server, vanilla players and the modded client, joined the way Minecraft and Fabric
// join them; ticks run on demand and everything a player would see is printed.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.fabric.impl.command.client.FabricClientPacketListener;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public final class Game implements Console {
    /** The name of the player at the modded client. */
    public static final String LOCAL_NAME = "Player";
    private static final PacketSender SENDER = new PacketSender() {
    };
    private static final BlockPos WORLD_SPAWN = new BlockPos(0, 64, 0);
    /** How long the game shows an action bar before it has faded (3 seconds). */
    private static final int ACTION_BAR_TICKS = 60;

    /** A typed line the host cannot follow. */
    private static final class UsageException extends RuntimeException {
        UsageException(String message) {
            super(message);
        }
    }

    private enum Side { SERVER, CLIENT }

    private record Delivery(Side side, Runnable action) {
    }

    private record ActionBar(String text, int shownAt) {
    }

    private final boolean serverModded;
    private final Path serverConfig;
    private final Path serverLists;
    private final Path clientConfig;
    private final List<String> output = new ArrayList<>();
    private final Queue<Delivery> network = new ArrayDeque<>();
    private final Map<UUID, Integer> respawnAfterTick = new HashMap<>();
    private final Map<UUID, ServerPlayer> offline = new HashMap<>();
    private final Map<String, ActionBar> actionBars = new HashMap<>();
    private final MinecraftServer server;
    private final Minecraft minecraft;
    private ServerPlayer localPlayer;
    private Side side;

    public Game(String mode, Path runDir) {
        boolean singleplayer = mode.equals("singleplayer");
        serverModded = !mode.equals("client unmodded");
        Path serverDir = runDir.resolve(singleplayer ? "client" : "server");
        serverConfig = serverDir.resolve("config");
        serverLists = serverDir.resolve("players.json");
        clientConfig = runDir.resolve("client").resolve("config");
        loadLanguage();
        minecraft = mode.equals("server") ? null : new Minecraft(new Gui((kind, text) -> emit(LOCAL_NAME, kind, text)));
        Entity.flagListener = this::showOutline;

        on(minecraft == null ? Side.SERVER : Side.CLIENT, () -> runEntrypoints(minecraft != null));
        server = singleplayer ? new IntegratedServer(serverDir.resolve("saves").resolve("world")) : new DedicatedServer(serverDir.resolve("world"));
        loadLists();
        on(Side.SERVER, () -> {
            VanillaCommands.register(server.getCommands().getDispatcher(), this);
            if (serverModded) {
                CommandBuildContext context = CommandBuildContext.simple(RegistryAccess.BUILTIN, new FeatureFlagSet());
                Commands.CommandSelection selection = singleplayer ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED;
                CommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(server.getCommands().getDispatcher(), context, selection));
                // Only SERVER_STARTED fires at start. Fabric also fires SERVER_STARTING before the
                // server has started, and no listener here ever receives that event.
                ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(server));
            }
        });
        settle();
        if (minecraft != null) {
            if (singleplayer) {
                // Singleplayer worlds have cheats on: the host player is an operator.
                server.getPlayerList().op(user(LOCAL_NAME));
                minecraft.setSingleplayerServer((IntegratedServer) server);
            }
            connectLocal();
        }
    }

    // ── Start ────────────────────────────────────────────────────────────────

    private void loadLanguage() {
        Map<String, String> table = new HashMap<>();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        // Only en_us files found on the class path are read, for minecraft and for each mod id,
        // into one table. The game loads the chosen language and lets resource packs override it.
        namespaces.addAll(FabricLoaderImpl.INSTANCE.mods().keySet());
        for (String namespace : namespaces) {
            try (InputStream input = Game.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (input != null) {
                    Language.loadFromJson(input, table::put);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        Language.inject(Language.of(table));
    }

    /** As Fabric does: every mod's main entrypoints, then on a client its client entrypoints. */
    private static void runEntrypoints(boolean client) {
        // A mod's server entrypoints never run here, though Fabric runs them after the main ones
        // on a dedicated server.
        for (String kind : client ? new String[] {"main", "client"} : new String[] {"main"}) {
            for (JsonObject mod : FabricLoaderImpl.INSTANCE.mods().values()) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                    // An object entry's adapter is ignored, and its value is always loaded as a
                    // class with a public no-argument constructor. Fabric passes the value to the
                    // named language adapter, and the default adapter also accepts a static field
                    // or method after "::".
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    try {
                        Object instance = Class.forName(className, true, Game.class.getClassLoader()).getConstructor().newInstance();
                        if (kind.equals("main")) {
                            ((ModInitializer) instance).onInitialize();
                        } else {
                            ((ClientModInitializer) instance).onInitializeClient();
                        }
                    } catch (ReflectiveOperationException exception) {
                        throw new IllegalStateException("Could not create entrypoint " + className, exception);
                    }
                }
            }
        }
    }

    // ── Typed lines ──────────────────────────────────────────────────────────

    /** Also returns what was printed since the last line, such as the messages of the start. */
    @Override
    public List<String> run(String typed) {
        // A suggestion line keeps its trailing space: it asks for what comes after it.
        String line = typed.strip().startsWith("?") ? typed.stripLeading() : typed.strip();
        try {
            dispatch(line);
            settle();
        } catch (UsageException | NumberFormatException exception) {
            output.add("host> " + exception.getMessage());
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            output.add("host> error: " + exception);
        }
        List<String> printed = List.copyOf(output);
        output.clear();
        return printed;
    }

    private void dispatch(String line) {
        String[] words = line.split("\\s+");
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("?")) {
            suggest(line.substring(1).stripLeading());
            return;
        }
        switch (words[0]) {
            case "join" -> join(argument(words, 1));
            case "leave" -> leave(player(argument(words, 1)));
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "key" -> pressKey(argument(words, 1));
            case "sleep" -> sleep(words.length > 1 ? player(words[1]) : local());
            case "quit" -> close();
            default -> {
                int colon = line.indexOf(':');
                if (line.startsWith("/")) {
                    type(local(), line.substring(1));
                } else if (colon > 0 && line.substring(colon + 1).trim().startsWith("/")) {
                    type(player(line.substring(0, colon).trim()), line.substring(colon + 1).trim().substring(1));
                } else {
                    on(Side.SERVER, () -> server.getCommands().performPrefixedCommand(consoleSource(), line));
                }
            }
        }
    }

    private static String argument(String[] words, int index) {
        if (words.length <= index) {
            throw new UsageException(words[0] + " needs an argument");
        }
        return words[index];
    }

    /** A player types a command in chat: the modded client tries its own commands first. */
    private void type(ServerPlayer player, String command) {
        if (player == localPlayer) {
            on(Side.CLIENT, () -> minecraft.getConnection().sendCommand(command));
        } else {
            on(Side.SERVER, () -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
        }
    }

    private void suggest(String line) {
        int colon = line.indexOf(':');
        Suggestions suggestions;
        String who;
        if (colon > 0 && !line.startsWith("/")) {
            ServerPlayer player = player(line.substring(0, colon).trim());
            String command = line.substring(colon + 1).stripLeading().substring(1);
            who = player.getGameProfile().name();
            suggestions = player == localPlayer ? clientSuggestions(command) : serverSuggestions(player.createCommandSourceStack(), command);
        } else {
            local();
            who = LOCAL_NAME;
            suggestions = clientSuggestions(line.substring(1));
        }
        output.add(who + "> [suggestions] " + suggestions.getList().stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
    }

    private Suggestions serverSuggestions(CommandSourceStack source, String command) {
        var dispatcher = server.getCommands().getDispatcher();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(command, source)).join();
    }

    private Suggestions clientSuggestions(String command) {
        ClientPacketListener connection = minecraft.getConnection();
        var dispatcher = connection.getCommands();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(command, connection.getSuggestionsProvider())).join();
    }

    private void pressKey(String name) {
        KeyMapping key = KeyMapping.find(name);
        if (key == null) {
            throw new UsageException("No key named " + name);
        }
        key.click();
        tick(1);
    }

    // ── Players ──────────────────────────────────────────────────────────────

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new UsageException(name + " is not online");
        }
        return player;
    }

    private ServerPlayer local() {
        if (localPlayer == null) {
            throw new UsageException("There is no local modded player; type <name>: /command");
        }
        return localPlayer;
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new UsageException(name + " is already online");
        }
        if (minecraft != null && name.equals(LOCAL_NAME)) {
            connectLocal();
        } else {
            placePlayer(name, packet -> showToVanillaPlayer(name, packet), Set.of());
        }
    }

    /** The server side of a join: the whitelist, the player in the world, the join event, the command tree. */
    private ServerPlayer placePlayer(String name, Consumer<Packet<?>> toClient, Set<Identifier> clientReceivers) {
        UUID id = offlineId(name);
        NameAndId user = new NameAndId(id, name);
        // Only the whitelist and the operator list decide who may join. Minecraft also turns away
        // banned players and, for non-operators, a full server.
        if (server.getPlayerList().isUsingWhitelist() && !server.getPlayerList().getWhiteList().isWhiteListed(user)
                && !server.getPlayerList().isOp(user)) {
            output.add("console> " + name + " cannot join: You are not white-listed on this server!");
            return null;
        }
        // A returning player gets back the object that leave kept in memory, so their state lasts
        // only for this run. Minecraft saves player data in the world folder and loads it on join.
        ServerPlayer player = offline.remove(id);
        if (player == null) {
            player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
            player.setPos(WORLD_SPAWN.getX() + 0.5, WORLD_SPAWN.getY(), WORLD_SPAWN.getZ() + 0.5);
        }
        ServerPlayer joined = player;
        on(Side.SERVER, () -> {
            joined.connection = new ServerGamePacketListenerImpl(joined, toClient, clientReceivers);
            joined.level().addFreshEntity(joined);
            server.getPlayerList().getPlayers().add(joined);
            if (serverModded) {
                ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(joined.connection, SENDER, server));
            }
            sendCommands(joined);
        });
        return joined;
    }

    /** The command tree the player may use, sent when they join or their permissions change. */
    void sendCommands(ServerPlayer player) {
        player.connection.send(new ClientboundCommandsPacket(server.getCommands().getDispatcher(), player.createCommandSourceStack()));
    }

    private void connectLocal() {
        ClientWaypointManager waypoints = new ClientWaypointManager(text -> emit(LOCAL_NAME, "waypoint", Component.literal(text)));
        // Each side learns the other's channels from the receiver sets passed here at connection,
        // not from the register payloads that Fabric networking sends.
        Set<Identifier> serverReceivers = serverModded ? ServerPlayNetworking.receiverTypes() : Set.of();
        ClientPacketListener listener = new FabricClientPacketListener(minecraft,
                packet -> network.add(new Delivery(Side.SERVER, () -> receiveOnServer(localPlayer, packet))), serverReceivers, waypoints);
        minecraft.setConnection(listener);
        localPlayer = placePlayer(LOCAL_NAME, packet -> network.add(new Delivery(Side.CLIENT, () -> receiveOnClient(packet))),
                ClientPlayNetworking.receiverTypes());
        if (localPlayer == null) {
            minecraft.setConnection(null);
            return;
        }
        syncClient();
        on(Side.CLIENT, () -> ClientPlayConnectionEvents.JOIN.listeners().forEach(join -> join.onPlayReady(listener, SENDER, minecraft)));
        settle();
    }

    private void leave(ServerPlayer player) {
        if (player == localPlayer) {
            ClientPacketListener listener = minecraft.getConnection();
            on(Side.CLIENT, () -> ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener1 -> listener1.onPlayDisconnect(listener, minecraft)));
            minecraft.setConnection(null);
            minecraft.player = null;
            minecraft.level = null;
            ClientCommandInternals.clearActiveDispatcher();
            localPlayer = null;
        }
        on(Side.SERVER, () -> {
            if (serverModded) {
                ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(player.connection, server));
            }
            player.level().entities().remove(player);
            server.getPlayerList().getPlayers().remove(player);
        });
        offline.put(player.getUUID(), player);
    }

    /** The player uses a bed: it becomes their respawn point. */
    private void sleep(ServerPlayer player) {
        on(Side.SERVER, () -> {
            // Using a bed always succeeds here and sets the player's own block as the respawn
            // point. Minecraft allows it only at night or in a thunderstorm with no monsters close
            // by, and it respawns the player beside the bed.
            player.setRespawnConfig(new ServerPlayer.RespawnConfig(new LevelData.RespawnData(player.level().dimension(), player.blockPosition())));
            player.sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        });
    }

    /** The player dies, and respawns after the next tick, as a player clicking Respawn at once. */
    void kill(ServerPlayer player) {
        player.setDead(true);
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            online.sendSystemMessage(Component.literal(player.getGameProfile().name() + " was killed"));
        }
        if (serverModded) {
            ServerLivingEntityEvents.AFTER_DEATH.listeners().forEach(listener -> listener.afterDeath(player, new DamageSource()));
        }
        respawnAfterTick.put(player.getUUID(), server.getTickCount() + 1);
    }

    private void respawnDuePlayers() {
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            Integer due = respawnAfterTick.get(player.getUUID());
            if (due != null && server.getTickCount() >= due) {
                respawnAfterTick.remove(player.getUUID());
                LevelData.RespawnData spawn = player.getRespawnConfig() != null ? player.getRespawnConfig().respawnData()
                        : new LevelData.RespawnData(Level.OVERWORLD, WORLD_SPAWN);
                BlockPos pos = spawn.pos();
                on(Side.SERVER, () -> {
                    player.setDead(false);
                    // The same player object is revived and moved. Minecraft builds a new player
                    // on respawn and falls back to the world spawn when the bed is gone or
                    // blocked.
                    player.teleportTo(server.getLevel(spawn.dimension()), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), 0, 0, true);
                });
            }
        }
    }

    /** Operators and the whitelist stay in the server folder between runs, as a server keeps them. */
    private void loadLists() {
        if (!Files.exists(serverLists)) {
            return;
        }
        try {
            // Operators, the whitelist and its on switch share one players.json here. A Minecraft
            // server keeps ops.json and whitelist.json instead and reads the switch from
            // server.properties.
            JsonObject lists = JsonParser.parseString(Files.readString(serverLists)).getAsJsonObject();
            lists.getAsJsonArray("ops").forEach(name -> server.getPlayerList().op(user(name.getAsString())));
            lists.getAsJsonArray("whitelist").forEach(name -> server.getPlayerList().getWhiteList().add(user(name.getAsString())));
            server.getPlayerList().setUsingWhiteList(lists.get("whitelistOn").getAsBoolean());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    void saveLists() {
        JsonObject lists = new JsonObject();
        JsonArray ops = new JsonArray();
        server.getPlayerList().getOps().forEach(op -> ops.add(op.name()));
        JsonArray whitelisted = new JsonArray();
        server.getPlayerList().getWhiteList().getEntries().forEach(entry -> whitelisted.add(entry.getUser().name()));
        lists.add("ops", ops);
        lists.add("whitelist", whitelisted);
        lists.addProperty("whitelistOn", server.getPlayerList().isUsingWhitelist());
        try {
            Files.createDirectories(serverLists.getParent());
            Files.writeString(serverLists, lists.toString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static NameAndId user(String name) {
        return new NameAndId(offlineId(name), name);
    }

    CommandSourceStack consoleSource() {
        return new CommandSourceStack(null, server, "Server", PermissionSet.ALL, text -> emit("console", "chat", text));
    }

    // ── Time and the network ────────────────────────────────────────────────

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // A tick only advances the count, ticks the status effects of living entities and
            // fires END_SERVER_TICK. Minecraft also moves entities and updates blocks, and Fabric
            // also fires START_SERVER_TICK and its per-world tick events.
            on(Side.SERVER, () -> {
                server.tickCount();
                for (ServerLevel level : server.getAllLevels()) {
                    for (Entity entity : new ArrayList<>(level.entities())) {
                        if (entity instanceof LivingEntity living) {
                            living.tickEffects();
                        }
                    }
                }
                if (serverModded) {
                    ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(server));
                }
            });
            settle();
            if (minecraft != null && minecraft.player != null) {
                // Only END_CLIENT_TICK fires, and only while the client has a player. Fabric also
                // fires START_CLIENT_TICK and runs client ticks even when no world is loaded.
                on(Side.CLIENT, () -> ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(minecraft)));
                settle();
            }
            respawnDuePlayers();
            settle();
        }
    }

    /** Runs queued tasks and delivers packets in flight until nothing is left. */
    private void settle() {
        for (int round = 0; round < 10_000; round++) {
            boolean busy = false;
            if (on(Side.SERVER, server::runPendingTasks)) {
                busy = true;
            }
            Delivery delivery;
            while ((delivery = network.poll()) != null) {
                on(delivery.side(), delivery.action());
                busy = true;
            }
            if (minecraft != null && on(Side.CLIENT, minecraft::runPendingTasks)) {
                busy = true;
            }
            syncClient();
            if (!busy) {
                return;
            }
        }
        throw new IllegalStateException("The game does not settle");
    }

    private void receiveOnServer(ServerPlayer player, Packet<?> packet) {
        if (player == null || !server.getPlayerList().getPlayers().contains(player)) {
            return;
        }
        if (packet instanceof ServerboundChatCommandPacket command) {
            // Only command and custom payload packets are acted on; every other packet from the
            // client is dropped, whereas a Minecraft server handles each kind.
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command.command());
        } else if (packet instanceof CustomPayloadPacket payload && serverModded) {
            ServerPlayNetworking.receive(server, player, payload);
        }
    }

    private void receiveOnClient(Packet<?> packet) {
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) {
            return;
        }
        if (packet instanceof ClientboundSystemChatPacket chat) {
            ClientReceiveMessageEvents.GAME.listeners().forEach(listener -> listener.onReceiveGameMessage(chat.content(), chat.overlay()));
            if (chat.overlay()) {
                minecraft.gui.hud.setOverlayMessage(chat.content(), false);
            } else {
                minecraft.gui.addChatMessage(chat.content());
            }
        } else if (packet instanceof ClientboundSetActionBarTextPacket actionBar) {
            minecraft.gui.hud.setOverlayMessage(actionBar.text(), false);
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            minecraft.gui.hud.setTitle(title.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            minecraft.gui.hud.setSubtitle(subtitle.text());
        } else if (packet instanceof ClientboundTrackedWaypointPacket waypoint) {
            waypoint.apply(connection.getWaypointManager());
        } else if (packet instanceof CustomPayloadPacket payload) {
            ClientPlayNetworking.receive(minecraft, payload);
        } else if (packet instanceof ClientboundCommandsPacket commands) {
            connection.handleCommands(commands);
        }
    }

    /** A vanilla client shows what it understands and ignores the mods' payloads. */
    private void showToVanillaPlayer(String name, Packet<?> packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) {
            emit(name, chat.overlay() ? "actionbar" : "chat", chat.content());
        } else if (packet instanceof ClientboundSetActionBarTextPacket actionBar) {
            emit(name, "actionbar", actionBar.text());
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            emit(name, "title", title.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            emit(name, "subtitle", subtitle.text());
        } else if (packet instanceof ClientboundTrackedWaypointPacket waypoint) {
            String id = waypoint.id().toString().substring(0, 8);
            emit(name, "waypoint", Component.literal(switch (waypoint.operation()) {
                case TRACK -> "add " + id + " " + waypoint.describe();
                case UPDATE -> "update " + id + " " + waypoint.describe();
                case UNTRACK -> "remove " + id;
            }));
        }
    }

    /** The client's view of the world follows its server player: level, position, life and the mobs around. */
    private void syncClient() {
        // The client world is copied straight from the server's objects after every round. A
        // Minecraft client learns of entities only through packets, and only of those within
        // tracking range.
        if (minecraft == null || localPlayer == null) {
            return;
        }
        ServerLevel serverLevel = localPlayer.level();
        if (minecraft.level == null || minecraft.level.dimension() != serverLevel.dimension()) {
            minecraft.level = new ClientLevel(serverLevel.dimension(), server.getPlayerList().getSimulationDistance());
            if (minecraft.player == null) {
                minecraft.player = new LocalPlayer(minecraft, minecraft.level, localPlayer.getGameProfile());
            }
            minecraft.level.addFreshEntity(minecraft.player);
        }
        LocalPlayer player = minecraft.player;
        player.setPos(localPlayer.getX(), localPlayer.getY(), localPlayer.getZ());
        player.setRot(localPlayer.getYRot(), localPlayer.getXRot());
        player.setDead(localPlayer.isDeadOrDying());
        minecraft.level.setGameTime(serverLevel.getGameTime());
        Map<UUID, Entity> twins = new HashMap<>();
        for (Entity twin : minecraft.level.entities()) {
            twins.put(twin.getUUID(), twin);
        }
        List<Entity> visible = new ArrayList<>(List.of(player));
        for (Entity entity : serverLevel.entities()) {
            // Other players are left out of the client world, though a Minecraft client shows them
            // like any other entity within range.
            if (entity instanceof Player || !entity.isAlive()) {
                continue;
            }
            Entity twin = twins.get(entity.getUUID());
            if (twin == null) {
                twin = entity.getType().create(minecraft.level);
                twin.setLevel(minecraft.level);
            }
            entity.copyStateTo(twin);
            visible.add(twin);
        }
        minecraft.level.entities().clear();
        minecraft.level.entities().addAll(visible);
    }

    /** Runs work as the given side: its config folder is the one FabricLoader hands out. */
    private void on(Side workSide, Runnable work) {
        on(workSide, () -> {
            work.run();
            return true;
        });
    }

    private boolean on(Side workSide, java.util.function.BooleanSupplier work) {
        Side previous = side;
        side = workSide;
        // Fabric keeps one config folder for a running game. Switching it on every call lets the
        // client and its server, which share one process here, each read their own folder.
        FabricLoaderImpl.INSTANCE.setConfigDir(workSide == Side.SERVER ? serverConfig : clientConfig);
        try {
            return work.getAsBoolean();
        } finally {
            side = previous;
            if (previous != null) {
                FabricLoaderImpl.INSTANCE.setConfigDir(previous == Side.SERVER ? serverConfig : clientConfig);
            }
        }
    }

    // ── What players see ─────────────────────────────────────────────────────

    private void showOutline(Entity entity, int flag) {
        if (flag != 6 || entity.level() == null) {
            return;
        }
        String text = entity.getName().getString() + (entity.isCurrentlyGlowing() ? " glows" : " stops glowing");
        if (entity.level().isClientSide()) {
            emit(LOCAL_NAME, "outline", Component.literal(text));
            return;
        }
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (viewer != localPlayer && viewer.level() == entity.level()) {
                emit(viewer.getGameProfile().name(), "outline", Component.literal(text));
            }
        }
    }

    /**
     * An action bar set again to the text it still shows is no change to see, so it is not printed;
     * it only shows longer. Once it has faded, the same text shows again.
     */
    private void emit(String who, String kind, Component text) {
        String rendered = render(text);
        if (kind.equals("actionbar")) {
            ActionBar previous = actionBars.put(who, new ActionBar(rendered, server.getTickCount()));
            if (previous != null && previous.text().equals(rendered) && server.getTickCount() - previous.shownAt() < ACTION_BAR_TICKS) {
                return;
            }
        }
        for (String line : rendered.split("\n", -1)) {
            output.add(who + "> " + (kind.equals("chat") ? "" : "[" + kind + "] ") + line);
        }
    }

    /** Plain text; a clickable part shows as [label](what clicking does). */
    static String render(Component component) {
        StringBuilder text = new StringBuilder();
        render(component, null, text);
        return text.toString();
    }

    private static void render(Component component, ClickEvent inherited, StringBuilder out) {
        ClickEvent own = component.getStyle().getClickEvent();
        if (own == null || own == inherited) {
            appendWithSiblings(component, inherited, out);
            return;
        }
        StringBuilder label = new StringBuilder();
        appendWithSiblings(component, own, label);
        String shown = label.toString();
        String action = own instanceof ClickEvent.RunCommand run ? run.command()
                : own instanceof ClickEvent.SuggestCommand suggest ? suggest.command()
                : own instanceof ClickEvent.OpenUrl url ? url.uri().toString()
                : "copy: " + ((ClickEvent.CopyToClipboard) own).value();
        out.append(shown.startsWith("[") && shown.endsWith("]") ? shown : "[" + shown + "]").append('(').append(action).append(')');
    }

    private static void appendWithSiblings(Component component, ClickEvent click, StringBuilder out) {
        out.append(component.getContents().resolve());
        for (Component sibling : component.getSiblings()) {
            render(sibling, click, out);
        }
    }

    // ── Stop ─────────────────────────────────────────────────────────────────

    @Override
    public void close() {
        if (localPlayer != null) {
            leave(localPlayer);
        }
        on(Side.SERVER, () -> {
            if (serverModded) {
                // Only SERVER_STOPPING fires at shutdown here; Fabric also fires SERVER_STOPPED
                // once the server has stopped.
                ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server));
            }
        });
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        if (minecraft != null) {
            on(Side.CLIENT, () -> ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.onClientStopping(minecraft)));
        }
        settle();
    }
}
