// Stand-in for Minecraft's client (not served by any registry here): the one game client of the
// process, its player, level, screen and connection, and a task queue the host runs.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui;
    public final Options options = new Options();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(Gui gui) {
        this.gui = gui;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The host runs everything on one thread, the client's. */
    public boolean isSameThread() {
        return true;
    }

    /** Queues the task; the host runs the queue right after the current work. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean runPendingTasks() {
        boolean ran = false;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            ran = true;
        }
        return ran;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }
}
