// Stand-in for Minecraft's Language (not served by any registry here): the loaded key-to-text
// table of the game's language; the host fills it from the lang files of the game and the mods.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

public abstract class Language {
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static volatile Language instance = of(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public static Language of(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(new HashMap<>(table));
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return copy.containsKey(key);
            }
        };
    }

    /** Reads a flat JSON object of key to text; %d and %f become %s, as the game does. */
    public static void loadFromJson(InputStream input, BiConsumer<String, String> output) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String text = UNSUPPORTED_FORMAT.matcher(entry.getValue().getAsString()).replaceAll("%$1s");
            output.accept(entry.getKey(), text);
        }
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);
}
