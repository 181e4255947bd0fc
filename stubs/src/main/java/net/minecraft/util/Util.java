// Stand-in for Minecraft's Util (not served by any registry here).
package net.minecraft.util;

import net.minecraft.resources.Identifier;

public class Util {
    public static String makeDescriptionId(String type, Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
