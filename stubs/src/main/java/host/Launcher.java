// Host example (a stand-in for the game around the mod, not part of the mod): starts a game in a
// class loader of its own, as Fabric Loader does, so the mixins apply and every start is fresh.
package host;

import java.nio.file.Path;

public final class Launcher {
    public static final String[] MODES = {"server", "client modded", "client unmodded", "singleplayer"};

    private Launcher() {
    }

    public static Console start(String mode, Path runDir) {
        if (!java.util.List.of(MODES).contains(mode)) {
            throw new IllegalArgumentException("Unknown mode '" + mode + "'; use one of: " + String.join(", ", MODES));
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        HostClassLoader loader = new HostClassLoader(Launcher.class.getClassLoader(), !mode.equals("server"));
        Thread.currentThread().setContextClassLoader(loader);
        try {
            return (Console) loader.loadClass("host.Game").getConstructor(String.class, Path.class).newInstance(mode, runDir);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not start the game", exception);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
