// Stand-in for Minecraft's Identifier (not served by any registry here): a namespaced id such as
// minecraft:plains, checked for the allowed characters.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        if (id == null) {
            // Throws IllegalArgumentException in this stub, unlike Minecraft, which throws its own
            // identifier exception type.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + text);
        }
        return id;
    }

    public static Identifier tryParse(String text) {
        if (text == null) {
            return null;
        }
        int colon = text.indexOf(':');
        return colon < 0 ? tryBuild(DEFAULT_NAMESPACE, text)
                : tryBuild(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    private static Identifier tryBuild(String namespace, String path) {
        if (!namespace.chars().allMatch(c -> valid(c, false)) || !path.chars().allMatch(c -> valid(c, true))) {
            return null;
        }
        return new Identifier(namespace, path);
    }

    private static boolean valid(int c, boolean path) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier other) {
        // Orders by the joined string, so namespace first, whereas Minecraft compares path first
        // and then namespace.
        return toString().compareTo(other.toString());
    }
}
