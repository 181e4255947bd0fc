/*
 * Keeps every button definition in one static registry, so registering an id again anywhere
 * replaces the earlier button.
 */
package dev.renvalor.commons.ui;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Shared registry for screen buttons. */
public final class ButtonRegistry {
	private static final UiDefinitionRegistry<ButtonDefinition> REGISTRY =
			new UiDefinitionRegistry<>(ButtonDefinition::id);

	private ButtonRegistry() {
	}

	public static void register(ButtonDefinition definition) {
		REGISTRY.register(definition);
	}

	/**
	 * Keeps buttons for the requested panel whose predicate accepts this screen, sorted by
	 * ascending priority. Ties are broken by id, so registration order does not affect placement.
	 */
	public static List<ButtonDefinition> getButtonsFor(AbstractContainerScreen<?> screen, ButtonPanelRegion panelRegion) {
		return REGISTRY.list(
				definition -> definition.panelRegion() == panelRegion && definition.screenPredicate().test(screen),
				Comparator.comparingInt(ButtonDefinition::priority)
						.thenComparing(ButtonDefinition::id)
		);
	}
}
