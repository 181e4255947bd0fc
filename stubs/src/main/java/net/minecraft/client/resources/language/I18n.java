// Stand-in for Minecraft's I18n (not served by any registry here): text of a key in the client's language.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public class I18n {
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
