// Stand-in for Minecraft's KeyMapping (not served by any registry here): a named key whose presses
// queue up until the game consumes them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category, int order) {
        this.name = name;
    }

    public static void register(KeyMapping mapping) {
        ALL.put(mapping.name, mapping);
    }

    /** The key whose name ends with the given word, e.g. quick_add for key.locations.quick_add. */
    public static KeyMapping find(String word) {
        return ALL.values().stream().filter(key -> key.name.endsWith("." + word)).findFirst().orElse(null);
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
