package dev.renvalor.locations.command.waypoint;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Client counterpart of the server tree's greedy remainder under {@code /location waypoint}. It
 * takes only the action the server acts on, {@code remove_closest} in any case, and answers any
 * other word with a syntax error, so nothing runs for it.
 */
public final class WaypointHiddenActionArgument implements ArgumentType<String> {
    private static final String REMOVE_CLOSEST = "remove_closest";

    private WaypointHiddenActionArgument() {
    }

    public static WaypointHiddenActionArgument hiddenAction() {
        return new WaypointHiddenActionArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String action = reader.readUnquotedString();
        if (!REMOVE_CLOSEST.equalsIgnoreCase(action)) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, REMOVE_CLOSEST);
        }
        return action;
    }
}
