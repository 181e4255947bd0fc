/*
 * Renders key/value properties as indented chat components. A display type is inferred from the
 * key's suffix, and otherwise from the value, or the caller can pass one explicitly. The `Colors`
 * palette then chooses the styling. `rowInherited` shows the fallback value followed by a
 * translated "inherited" marker when no override is set.
 */
package dev.renvalor.locations.utils;

import dev.renvalor.commons.chat.Symbol;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public final class PropertyPresenter {
    private PropertyPresenter() {}

    /**
     * `of` turns four color names into `ChatFormatting` through `Format.resolveColor`, in text,
     * accent, success, failure order.
     */
    public record Colors(ChatFormatting text, ChatFormatting accent, ChatFormatting success, ChatFormatting failure) {
        public static Colors of(String text, String accent, String success, String failure) {
            return new Colors(
                    Format.resolveColor(text),
                    Format.resolveColor(accent),
                    Format.resolveColor(success),
                    Format.resolveColor(failure)
            );
        }
    }

    public enum PropType { COLOR, SYMBOL, BOOL, STRING }

    public static MutableComponent value(String key, String value, Colors colors) {
        return valueComponent(inferType(key, value), value, colors);
    }

    public static MutableComponent value(PropType type, String value, Colors colors) {
        return valueComponent(type, value, colors);
    }

    public static MutableComponent row(String key, String value, Colors colors) {
        return keyLabel(key, colors.text()).append(valueComponent(inferType(key, value), value, colors));
    }

    /**
     * Only null counts as "no override"; an empty override is still shown as the row's own value,
     * without the inherited marker.
     */
    public static MutableComponent rowInherited(String key, @Nullable String override, String fallback, Colors colors) {
        if (override != null) {
            return row(key, override, colors);
        }

        return keyLabel(key, colors.text())
                .append(valueComponent(inferType(key, fallback), fallback, colors))
                .append(Format.styled(colors.text(), "%s", Component.translatable("locations.location.show.inherited").getString()));
    }

    /**
     * Key suffix is checked before value and matched case-insensitively, so key "borderColor" with
     * value "true" is COLOR. Only lowercase "true"/"false" become BOOL; "TRUE" stays STRING.
     */
    private static PropType inferType(String key, String value) {
        if (isColorKey(key)) return PropType.COLOR;
        if (isSymbolKey(key)) return PropType.SYMBOL;
        if ("true".equals(value) || "false".equals(value)) return PropType.BOOL;
        return PropType.STRING;
    }

    private static boolean isColorKey(String key) {
        return key != null && key.toLowerCase(Locale.ROOT).endsWith("color");
    }

    private static boolean isSymbolKey(String key) {
        return key != null && key.toLowerCase(Locale.ROOT).endsWith("symbol");
    }

    private static MutableComponent keyLabel(String key, ChatFormatting color) {
        return Format.styled(color, "  %s: ", key);
    }

    private static MutableComponent valueComponent(PropType type, String value, Colors colors) {
        // Null is treated as empty. COLOR and SYMBOL then show "none", but STRING shows an empty
        // styled text.
        String v = value != null ? value : "";

        return switch (type) {
            // The value is drawn in the color it names: "red" is styled with
            // `Format.resolveColor("red")`.
            case COLOR -> Format.styled(Format.resolveColor(v), "%s", v.isEmpty() ? "none" : v);
            case SYMBOL -> Format.styled(colors.accent(), "%s %s", Symbol.charFor(v), v.isEmpty() ? "none" : v);
            // With an explicit BOOL type, any value other than "true" renders as "false" in the
            // failure color. For example, "yes" gives "false".
            case BOOL -> "true".equals(v)
                    ? Format.styled(colors.success(), "true")
                    : Format.styled(colors.failure(), "false");
            case STRING -> Format.styled(colors.accent(), "%s", v);
        };
    }
}
