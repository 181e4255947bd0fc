/*
 * Keeps the client-side /location command subtrees in step with the connection state, both on
 * Fabric's active client dispatcher and in the merged dispatcher that the packet listener holds in
 * its commands field. A sync always runs on the client thread. It attaches the core
 * add/list/edit/show slice, decides per subtree whether profile, migrate, share, biome and
 * waypoint should be present, and removes them when they should not. For modded remote guests it
 * rebuilds the merged tree from the last server commands packet and then merges client commands
 * back in. Brigadier and listener internals are reached through reflection by field name. Results
 * are kept in three volatile flags that callers can read.
 */
package dev.renvalor.locations.command.location;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.command.biome.ClientBiomeRegistration;
import dev.renvalor.locations.command.migrate.ClientMigrationAccess;
import dev.renvalor.locations.command.migrate.MigrationRegistration;
import dev.renvalor.locations.command.profile.ClientProfileAccess;
import dev.renvalor.locations.command.profile.ProfileRegistration;
import dev.renvalor.locations.command.share.ClientShareAccess;
import dev.renvalor.locations.command.share.ShareRegistration;
import dev.renvalor.locations.command.waypoint.WaypointRegistration;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;
import dev.renvalor.locations.utils.Logging;

import java.lang.reflect.Field;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Keeps the client {@code /location} subtree attached on the active Fabric client dispatcher
 * and reconciles the merged command tree of the packet listener.
 */
public final class ClientLocationCommandRegistrar {

    /**
     * Used only for warnings when a reflective field lookup or access fails.
     */
    private static final Logger LOG = Logging.clientBootstrap();
    private static final String ADD_NODE = "add";
    private static final String LIST_NODE = "list";
    private static final String EDIT_NODE = "edit";
    private static final String SHOW_NODE = "show";
    /**
     * This class never adds this node. Each sync removes it from the active tree, and it is also
     * stripped from the merged tree after each merge.
     */
    private static final String LEGACY_SHOW_ACTION_NODE = "action";

    /**
     * Set to true when the last sync could not finish (no dispatcher, no connection, no location
     * root, or an unmodded profile merge still missing), and cleared when it completed. Volatile
     * because the getters may be read off the client thread.
     */
    private static volatile boolean syncPending;
    /**
     * Records whether the listener held a last received commands packet the last time a packet
     * rebuild was attempted.
     */
    private static volatile boolean lastReceivedPacketPresent;
    /**
     * True when the last merged rebuild decoded the server packet, and false when it fell back to
     * merging into the existing tree.
     */
    private static volatile boolean lastMergedRebuildFromPacket;

    private static final String PROFILE_NODE = "profile";
    private static final String MIGRATE_NODE = "migrate";
    private static final String SHARE_NODE = "share";
    private static final String BIOME_NODE = "biome";
    private static final String WAYPOINT_NODE = "waypoint";

    private ClientLocationCommandRegistrar() {
    }

    public static boolean isLastReceivedPacketPresent() {
        return lastReceivedPacketPresent;
    }

    public static boolean didLastMergedRebuildFromPacket() {
        return lastMergedRebuildFromPacket;
    }

    public static boolean isSyncPending() {
        return syncPending;
    }

    /** Syncs immediately when on the client thread, otherwise schedules the sync on it. */
    public static void syncAfterCommandRegistration(Minecraft client) {
        runSync(client);
    }

    /** Runs the sync on the client thread. */
    public static void sync(Minecraft client) {
        runSync(client);
    }

    /**
     * A null client is ignored. Off the client thread, the work is queued with client.execute, so
     * every tree mutation below happens on the client thread.
     */
    private static void runSync(Minecraft client) {
        if (client == null) {
            return;
        }

        if (client.isSameThread()) {
            applySync(client);
            return;
        }

        client.execute(() -> applySync(client));
    }

    /**
     * Turns the boolean result of a sync into the pending flag, so a failed or incomplete sync
     * stays marked pending until a later call succeeds.
     */
    private static void applySync(Minecraft client) {
        if (syncOnClientThread(client)) {
            syncPending = false;
        } else {
            syncPending = true;
        }
    }

    /**
     * Returns false without touching either tree when there is no active dispatcher, no
     * connection, or no location root to hang children on. The cast of the suggestions provider
     * relies on Fabric making it a FabricClientCommandSource.
     */
    private static boolean syncOnClientThread(Minecraft client) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommandInternals.getActiveDispatcher();
        if (dispatcher == null || client.getConnection() == null) {
            return false;
        }

        CommandNode<FabricClientCommandSource> locationRoot = dispatcher.getRoot().getChild("location");
        if (locationRoot == null) {
            return false;
        }

        FabricClientCommandSource source =
                (FabricClientCommandSource) client.getConnection().getSuggestionsProvider();
        boolean moddedRemoteGuest = ClientLocationAccess.isModdedRemoteGuest(source);
        boolean currentlyAttached = hasLocationSlice(locationRoot);

        // The legacy action node is dropped before the attachment check below reads the tree, even
        // though hasLocationSlice also counts it.
        removeLegacyShowActionFromActive(locationRoot);

        // Modded guests get a full rebuild from the server packet on every sync, not only when the
        // slice is missing. Other clients refresh the merged tree only when the slice had to be
        // re-attached.
        if (moddedRemoteGuest) {
            if (!currentlyAttached) {
                attach(locationRoot);
            }
            rebuildMergedCommandsFromServer(client, source, locationRoot);
            debugLog(client, "Multiplayer-both client: location slice on activeDispatcher, merged tree from server packet.");
        } else if (!currentlyAttached) {
            attach(locationRoot);
            refreshMergedCommands(client, source);
            debugLog(client, "Re-attached client location slice (handshake={}).", ClientLocationAccess.handshakeStatusLabel());
        }

        // These three reconcilers each return early while the handshake is awaiting a response, so
        // their nodes stay as they were until it resolves.
        reconcileProfileOnLocationTree(client, source, locationRoot);
        reconcileMigrateOnLocationTree(client, source, locationRoot);
        reconcileShareOnLocationTree(client, source, locationRoot);
        // Only unmodded remote clients get the client biome and waypoint nodes. On both trees the
        // nodes are replaced on every sync rather than added once.
        if (ClientLocationAccess.isUnmoddedRemoteClient(source)) {
            reconcileClientBiomeOnActiveTree(locationRoot);
            reconcileClientBiomeOnMergedTree(client);
            reconcileClientWaypointOnActiveTree(locationRoot);
            reconcileClientWaypointOnMergedTree(client);
        }
        // Even after all steps ran, an unmodded client with profile access reports failure until
        // the merged tree holds both profile and add.
        if (needsUnmoddedMergedProfileRetry(source, client)) {
            syncPending = true;
            return false;
        }
        return true;
    }

    /**
     * The node is removed before it is re-added because Brigadier's addChild merges into an
     * existing child with the same name instead of replacing it. Without the removal, a stale node
     * would keep its old children.
     */
    private static void reconcileClientBiomeOnActiveTree(CommandNode<FabricClientCommandSource> locationRoot) {
        removeChild(locationRoot, BIOME_NODE);
        locationRoot.addChild(ClientBiomeRegistration.clientNode().build());
    }

    /**
     * Does nothing when the merged tree has no location root, for example before any commands
     * packet has produced one.
     */
    private static void reconcileClientBiomeOnMergedTree(Minecraft client) {
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);
        if (mergedLocation == null) {
            return;
        }
        removeChild(mergedLocation, BIOME_NODE);
        addChildRaw(mergedLocation, ClientBiomeRegistration.clientNode().build());
    }

    private static void reconcileClientWaypointOnActiveTree(CommandNode<FabricClientCommandSource> locationRoot) {
        removeChild(locationRoot, WAYPOINT_NODE);
        locationRoot.addChild(WaypointRegistration.clientNode().build());
    }

    private static void reconcileClientWaypointOnMergedTree(Minecraft client) {
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);
        if (mergedLocation == null) {
            return;
        }
        removeChild(mergedLocation, WAYPOINT_NODE);
        addChildRaw(mergedLocation, WaypointRegistration.clientNode().build());
    }

    /**
     * While awaiting the handshake, neither tree is touched. Without profile access, profile is
     * removed from the active tree and from the merged tree when that exists. With access, it is
     * ensured on the active tree, a full merge is run if the merged tree lacks profile or add, and
     * then profile is copied to the merged tree if it is still missing.
     */
    private static void reconcileProfileOnLocationTree(
            Minecraft client,
            FabricClientCommandSource source,
            CommandNode<FabricClientCommandSource> locationRoot
    ) {
        if (LocationsHandshakeCoordinator.get() != null
                && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            return;
        }

        boolean profileCrud = ClientProfileAccess.canAccessProfileCrud(source);
        // Read before any merge, so the needs-merge check below sees the merged tree as it was
        // before this call. The later attach step looks it up again.
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);

        if (profileCrud) {
            if (locationRoot.getChild(PROFILE_NODE) == null) {
                attachProfile(locationRoot);
                debugLog(client, "Attached /location profile on activeDispatcher (handshake={}).", ClientLocationAccess.handshakeStatusLabel());
            }
            if (needsUnmoddedFullClientMergeOnMerged(locationRoot, mergedLocation)) {
                mergeUnmoddedProfileIntoMergedTree(client, source, locationRoot);
            }
            attachProfileToMergedTree(client, locationRoot);
        } else {
            removeChild(locationRoot, PROFILE_NODE);
            if (mergedLocation != null) {
                removeChild(mergedLocation, PROFILE_NODE);
            }
        }
    }

    /**
     * Same handshake guard and add/remove pattern as for profile, but visibility comes from the
     * client rather than the command source, and no full merge is ever triggered.
     */
    private static void reconcileMigrateOnLocationTree(
            Minecraft client,
            FabricClientCommandSource source,
            CommandNode<FabricClientCommandSource> locationRoot
    ) {
        if (LocationsHandshakeCoordinator.get() != null
                && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            return;
        }

        boolean showMigrate = ClientMigrationAccess.shouldShowMigrateCommand(client);
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);

        if (showMigrate) {
            if (locationRoot.getChild(MIGRATE_NODE) == null) {
                attachMigrate(locationRoot);
                debugLog(client, "Attached /location migrate on activeDispatcher (handshake={}).", ClientLocationAccess.handshakeStatusLabel());
            }
            attachMigrateToMergedTree(client);
        } else {
            removeChild(locationRoot, MIGRATE_NODE);
            if (mergedLocation != null) {
                removeChild(mergedLocation, MIGRATE_NODE);
            }
        }
    }

    /**
     * Share is only managed on the active tree. The merged tree is not edited here.
     * mergeClientOnlyCommands instead keeps share out of the client copy while it merges.
     */
    private static void reconcileShareOnLocationTree(
            Minecraft client,
            FabricClientCommandSource source,
            CommandNode<FabricClientCommandSource> locationRoot
    ) {
        if (LocationsHandshakeCoordinator.get() != null
                && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            return;
        }

        boolean showShare = ClientShareAccess.shouldShowShareCommand(client);
        if (showShare) {
            if (locationRoot.getChild(SHARE_NODE) == null) {
                attachShare(locationRoot);
                debugLog(client, "Attached /location share on activeDispatcher (handshake={}).", ClientLocationAccess.handshakeStatusLabel());
            }
        } else {
            removeChild(locationRoot, SHARE_NODE);
        }
    }

    /**
     * Runs only for clients that are unmodded remote and not modded guests. It also waits until
     * the listener has stored a commands packet, because the rebuild needs that packet to start
     * from.
     */
    private static void mergeUnmoddedProfileIntoMergedTree(
            Minecraft client,
            FabricClientCommandSource source,
            CommandNode<FabricClientCommandSource> activeLocationRoot
    ) {
        if (ClientLocationAccess.isModdedRemoteGuest(source)) {
            return;
        }
        if (!ClientLocationAccess.isUnmoddedRemoteClient(source)) {
            return;
        }
        if (!isLastCommandsPacketReady(client)) {
            debugLog(client, "Profile merge deferred: commands packet not ready (handshake={}).", ClientLocationAccess.handshakeStatusLabel());
            return;
        }

        rebuildMergedCommandsForUnmoddedClient(client, source);
        debugLog(client, "Rebuilt merged commands (full client merge, handshake={}).", ClientLocationAccess.handshakeStatusLabel());
    }

    /**
     * Example: the active tree has profile, and the merged location root has profile but no add,
     * so this returns true. If the active tree has no profile, it returns false whatever the
     * merged tree holds.
     */
    private static boolean needsUnmoddedFullClientMergeOnMerged(
            CommandNode<FabricClientCommandSource> activeLocationRoot,
            CommandNode<?> mergedLocation
    ) {
        if (activeLocationRoot.getChild(PROFILE_NODE) == null) {
            return false;
        }
        if (mergedLocation == null) {
            return true;
        }
        if (mergedLocation.getChild(PROFILE_NODE) == null) {
            return true;
        }
        return mergedLocation.getChild(ADD_NODE) == null;
    }

    /**
     * The last three checks mirror needsUnmoddedFullClientMergeOnMerged. The difference is that an
     * awaiting handshake also counts as still needing a retry.
     */
    private static boolean needsUnmoddedMergedProfileRetry(FabricClientCommandSource source, Minecraft client) {
        if (ClientLocationAccess.isModdedRemoteGuest(source)) {
            return false;
        }
        if (!ClientLocationAccess.isUnmoddedRemoteClient(source)) {
            return false;
        }
        if (!ClientProfileAccess.canAccessProfileCrud(source)) {
            return false;
        }
        if (LocationsHandshakeCoordinator.get() != null
                && LocationsHandshakeCoordinator.get().status() == ClientHandshakeStatus.AWAITING_RESPONSE) {
            return true;
        }
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);
        if (mergedLocation == null) {
            return true;
        }
        if (mergedLocation.getChild(PROFILE_NODE) == null) {
            return true;
        }
        return mergedLocation.getChild(ADD_NODE) == null;
    }

    /**
     * The listener must implement Fabric's last-received-packet accessor and currently hold a
     * packet. A connection of any other type counts as not ready.
     */
    private static boolean isLastCommandsPacketReady(Minecraft client) {
        if (!(client.getConnection() instanceof ClientPacketListener listener)) {
            return false;
        }
        if (!(listener instanceof ClientCommandInternals.LastReceivedCommandsPacketAccessor accessor)) {
            return false;
        }
        return accessor.fabric_api$getLastReceivedCommandsPacket() != null;
    }

    private static void attachProfile(CommandNode<FabricClientCommandSource> locationRoot) {
        locationRoot.addChild(ProfileRegistration.clientNode().build());
    }

    private static void attachMigrate(CommandNode<FabricClientCommandSource> locationRoot) {
        locationRoot.addChild(MigrationRegistration.clientNode().build());
    }

    private static void attachShare(CommandNode<FabricClientCommandSource> locationRoot) {
        locationRoot.addChild(ShareRegistration.clientNode());
    }

    /**
     * Returns early if profile is already in the merged tree. It first makes sure the active tree
     * has profile too, and then adds a freshly built node, so the two trees never share node
     * instances.
     */
    private static void attachProfileToMergedTree(
            Minecraft client,
            CommandNode<FabricClientCommandSource> activeLocationRoot
    ) {
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);
        if (mergedLocation == null) {
            return;
        }
        if (mergedLocation.getChild(PROFILE_NODE) != null) {
            return;
        }
        if (activeLocationRoot.getChild(PROFILE_NODE) == null) {
            attachProfile(activeLocationRoot);
        }

        addChildRaw(mergedLocation, ProfileRegistration.clientNode().build());
    }

    private static void attachMigrateToMergedTree(Minecraft client) {
        CommandNode<?> mergedLocation = findMergedLocationRoot(client);
        if (mergedLocation == null || mergedLocation.getChild(MIGRATE_NODE) != null) {
            return;
        }

        addChildRaw(mergedLocation, MigrationRegistration.clientNode().build());
    }

    /**
     * The merged tree is typed for SharedSuggestionProvider while these nodes are built for
     * FabricClientCommandSource. The raw cast bypasses the generic mismatch, which Java erases at
     * runtime anyway.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addChildRaw(CommandNode<?> parent, CommandNode<?> child) {
        ((CommandNode) parent).addChild(child);
    }

    /**
     * Any one of the five children counts as attached. A partly present slice therefore does not
     * trigger attach, and attach would otherwise merge fresh nodes into the remaining ones.
     */
    private static boolean hasLocationSlice(CommandNode<?> locationRoot) {
        return locationRoot.getChild(ADD_NODE) != null
                || locationRoot.getChild(LIST_NODE) != null
                || locationRoot.getChild(EDIT_NODE) != null
                || locationRoot.getChild(SHOW_NODE) != null
                || locationRoot.getChild(LEGACY_SHOW_ACTION_NODE) != null;
    }

    private static boolean hasShareSlice(CommandNode<?> locationRoot) {
        return locationRoot.getChild(SHARE_NODE) != null;
    }

    /**
     * Adds only the four current slice nodes. The legacy action node is deliberately not among
     * them.
     */
    private static void attach(CommandNode<FabricClientCommandSource> locationRoot) {
        locationRoot.addChild(LocationRegistration.clientAddNode().build());
        locationRoot.addChild(LocationRegistration.clientListNode().build());
        locationRoot.addChild(LocationRegistration.clientEditNode().build());
        locationRoot.addChild(LocationRegistration.clientShowNode().build());
    }

    /**
     * Removes all five slice names, including the legacy one, so hasLocationSlice reads false
     * afterwards.
     */
    private static void detachLocationSlice(CommandNode<?> locationRoot) {
        removeChild(locationRoot, ADD_NODE);
        removeChild(locationRoot, LIST_NODE);
        removeChild(locationRoot, EDIT_NODE);
        removeChild(locationRoot, SHOW_NODE);
        removeChild(locationRoot, LEGACY_SHOW_ACTION_NODE);
    }

    private static void removeLegacyShowActionFromActive(CommandNode<?> locationRoot) {
        removeChild(locationRoot, LEGACY_SHOW_ACTION_NODE);
    }

    /**
     * Both outcomes end with client commands merged in. On fallback, the legacy node is first
     * stripped from whatever merged tree already exists. The flag records which path ran.
     */
    private static void rebuildMergedCommandsFromServer(
            Minecraft client,
            FabricClientCommandSource source,
            CommandNode<FabricClientCommandSource> activeLocationRoot
    ) {
        if (!(client.getConnection() instanceof ClientPacketListener listener)) {
            return;
        }

        if (applyServerCommandsPacketToMergedDispatcher(listener)) {
            mergeClientOnlyCommands(client, source, activeLocationRoot);
            lastMergedRebuildFromPacket = true;
        } else {
            lastMergedRebuildFromPacket = false;
            removeLegacyShowActionFromMergedCommands(client);
            mergeClientOnlyCommands(client, source, activeLocationRoot);
        }
    }

    /**
     * Unlike the modded path, the full client merge is used here, so the location slice and share
     * reach the merged tree as well.
     */
    private static void rebuildMergedCommandsForUnmoddedClient(
            Minecraft client,
            FabricClientCommandSource source
    ) {
        if (!(client.getConnection() instanceof ClientPacketListener listener)) {
            return;
        }

        if (applyServerCommandsPacketToMergedDispatcher(listener)) {
            mergeFullClientCommandsIntoMerged(client, source);
            lastMergedRebuildFromPacket = true;
        } else {
            lastMergedRebuildFromPacket = false;
            mergeFullClientCommandsIntoMerged(client, source);
        }
    }

    /**
     * Replaces the listener's commands dispatcher with one decoded from the last server packet.
     * Anything previously merged into it is discarded, which is why callers merge client commands
     * afterwards. It returns false, leaving the commands field untouched, when the accessor or
     * packet is missing or a named field cannot be found or read.
     */
    private static boolean applyServerCommandsPacketToMergedDispatcher(ClientPacketListener listener) {
        if (!(listener instanceof ClientCommandInternals.LastReceivedCommandsPacketAccessor accessor)) {
            lastReceivedPacketPresent = false;
            return false;
        }

        ClientboundCommandsPacket packet = accessor.fabric_api$getLastReceivedCommandsPacket();
        lastReceivedPacketPresent = packet != null;
        if (packet == null) {
            return false;
        }

        try {
            // The listener's own registry access and enabled feature flags are reused so that
            // argument types decode the same way as when the packet first arrived.
            Field registryAccessField = ClientPacketListener.class.getDeclaredField("registryAccess");
            registryAccessField.setAccessible(true);
            RegistryAccess.Frozen registryAccess = (RegistryAccess.Frozen) registryAccessField.get(listener);

            Field enabledFeaturesField = ClientPacketListener.class.getDeclaredField("enabledFeatures");
            enabledFeaturesField.setAccessible(true);
            FeatureFlagSet enabledFeatures = (FeatureFlagSet) enabledFeaturesField.get(listener);

            // The node builder is a static field, hence the null target in the get call below.
            Field nodeBuilderField = ClientPacketListener.class.getDeclaredField("COMMAND_NODE_BUILDER");
            nodeBuilderField.setAccessible(true);

            @SuppressWarnings("unchecked")
            ClientboundCommandsPacket.NodeBuilder<SharedSuggestionProvider> nodeBuilder =
                    (ClientboundCommandsPacket.NodeBuilder<SharedSuggestionProvider>) nodeBuilderField.get(null);

            RootCommandNode<SharedSuggestionProvider> root =
                    packet.getRoot(CommandBuildContext.simple(registryAccess, enabledFeatures), nodeBuilder);
            CommandDispatcher<SharedSuggestionProvider> rebuilt = new CommandDispatcher<>(root);

            Field commandsField = ClientPacketListener.class.getDeclaredField("commands");
            commandsField.setAccessible(true);
            // Setting the field is the final step, so any reflective failure before it leaves the
            // old dispatcher in place.
            commandsField.set(listener, rebuilt);
            return true;
        } catch (ReflectiveOperationException exception) {
            LOG.warn("Failed to rebuild merged commands from server packet: {}", exception.getMessage());
            return false;
        }
    }

    /**
     * Copies the active client tree into the current merged dispatcher, then strips the legacy
     * action node that the copy may have brought along.
     */
    private static void mergeFullClientCommandsIntoMerged(Minecraft client, FabricClientCommandSource source) {
        refreshMergedCommands(client, source);
        removeLegacyShowActionFromMergedCommands(client);
    }

    /**
     * The location slice and share are pulled off the active tree while addCommands copies it, so
     * the merged tree keeps the server's versions of those subtrees. The finally block puts them
     * back on the active tree even if reflection fails.
     */
    private static void mergeClientOnlyCommands(
            Minecraft client,
            FabricClientCommandSource source,
            CommandNode<FabricClientCommandSource> activeLocationRoot
    ) {
        if (!(client.getConnection() instanceof ClientPacketListener listener)) {
            return;
        }

        boolean sliceAttached = hasLocationSlice(activeLocationRoot);
        boolean shareAttached = hasShareSlice(activeLocationRoot);

        if (sliceAttached) {
            detachLocationSlice(activeLocationRoot);
        }
        if (shareAttached) {
            removeChild(activeLocationRoot, SHARE_NODE);
        }

        try {
            Field commandsField = ClientPacketListener.class.getDeclaredField("commands");
            commandsField.setAccessible(true);

            @SuppressWarnings("unchecked")
            CommandDispatcher<SharedSuggestionProvider> commands =
                    (CommandDispatcher<SharedSuggestionProvider>) commandsField.get(listener);

            // The raw cast lets the SharedSuggestionProvider dispatcher be passed where Fabric's
            // method signature expects another source type.
            ClientCommandInternals.addCommands((CommandDispatcher) commands, source);
            removeLegacyShowActionFromMergedCommands(client);
        } catch (ReflectiveOperationException exception) {
            LOG.warn("Failed to merge client-only commands: {}", exception.getMessage());
        } finally {
            if (shareAttached) {
                attachShare(activeLocationRoot);
            }
            if (sliceAttached) {
                attach(activeLocationRoot);
            }
        }
    }

    private static void removeLegacyShowActionFromMergedCommands(Minecraft client) {
        CommandNode<?> locationRoot = findMergedLocationRoot(client);
        if (locationRoot == null) {
            return;
        }

        removeChild(locationRoot, LEGACY_SHOW_ACTION_NODE);
    }

    /**
     * Returns null when the connection is not a ClientPacketListener, when the reflective read
     * fails, or when the merged root has no location child.
     */
    private static CommandNode<?> findMergedLocationRoot(Minecraft client) {
        if (!(client.getConnection() instanceof ClientPacketListener listener)) {
            return null;
        }

        try {
            Field commandsField = ClientPacketListener.class.getDeclaredField("commands");
            commandsField.setAccessible(true);

            @SuppressWarnings("unchecked")
            CommandDispatcher<SharedSuggestionProvider> commands =
                    (CommandDispatcher<SharedSuggestionProvider>) commandsField.get(listener);

            return commands.getRoot().getChild("location");
        } catch (ReflectiveOperationException exception) {
            LOG.warn("Failed to locate merged command tree: {}", exception.getMessage());
            return null;
        }
    }

    /**
     * Merges into the existing merged dispatcher without rebuilding it. Because addChild merges
     * same-named nodes, server and client children of /location end up combined.
     */
    private static void refreshMergedCommands(Minecraft client, FabricClientCommandSource source) {
        if (!(client.getConnection() instanceof ClientPacketListener listener)) {
            return;
        }

        try {
            Field commandsField = ClientPacketListener.class.getDeclaredField("commands");
            commandsField.setAccessible(true);

            @SuppressWarnings("unchecked")
            CommandDispatcher<SharedSuggestionProvider> commands =
                    (CommandDispatcher<SharedSuggestionProvider>) commandsField.get(listener);

            ClientCommandInternals.addCommands((CommandDispatcher) commands, source);
        } catch (ReflectiveOperationException exception) {
            LOG.warn("Failed to refresh merged client commands: {}", exception.getMessage());
        }
    }

    /**
     * Brigadier keeps each child in the children map and also in either the literals or the
     * arguments map, so the name is removed from all three. If children had no entry, the other
     * maps are left alone. A reflective failure is logged and the tree is left as it was.
     */
    private static void removeChild(CommandNode<?> parent, String name) {
        try {
            Field childrenField = CommandNode.class.getDeclaredField("children");
            childrenField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<String, CommandNode<?>> children = (Map<String, CommandNode<?>>) childrenField.get(parent);
            if (children.remove(name) == null) {
                return;
            }

            Field literalsField = CommandNode.class.getDeclaredField("literals");
            literalsField.setAccessible(true);
            ((Map<?, ?>) literalsField.get(parent)).remove(name);

            Field argumentsField = CommandNode.class.getDeclaredField("arguments");
            argumentsField.setAccessible(true);
            ((Map<?, ?>) argumentsField.get(parent)).remove(name);
        } catch (ReflectiveOperationException exception) {
            LOG.warn("Failed to remove client location node '{}': {}", name, exception.getMessage());
        }
    }

    private static void debugLog(Minecraft client, String template, Object... args) {
        // The player name is null before a player exists, for example early in joining a server.
        String playerName = client.player != null ? client.player.getGameProfile().name() : null;
        Logging.client(playerName).debug(template, args);
    }

}
