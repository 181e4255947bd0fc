/*
 * Turns the fixed property order for a list scope into chat rows by calling the caller's row
 * builder once per key, in that order.
 */
package dev.renvalor.locations.command.config;

import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Ordered property rows for {@code config world list} or {@code player list}. */
public final class ConfigListPresenter {
    private ConfigListPresenter() {}

    public static List<Component> build(
            ConfigListLayout.Scope scope,
            PropertyPresenter.Colors colors,
            Function<String, Component> rowForKey
    ) {
        List<Component> rows = new ArrayList<>();
        // Row order comes only from ConfigListLayout.propertyOrder, so an empty order yields an
        // empty list.
        for (String key : ConfigListLayout.propertyOrder(scope)) {
            rows.add(rowForKey.apply(key));
        }
        return rows;
    }
}
