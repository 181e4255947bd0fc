/*
 * Immutable description of one screen button: where it sits, which screens show it, its sprites,
 * its tooltips and its press handler. Tooltip text and the press callback both depend on whether
 * shift is held.
 */
package dev.renvalor.commons.ui;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

/** Describes a reusable screen button independently of any mod-specific metadata. */
public record ButtonDefinition(
		String id,
		ButtonPanelRegion panelRegion,
		ButtonTargetContext targetContext,
		int priority,
		Predicate<AbstractContainerScreen<?>> screenPredicate,
		ButtonSpriteSet sprites,
		ButtonAction action,
		String tooltipKey,
		String shiftTooltipKey
) {
	/**
	 * Every reference component is required except shiftTooltipKey, which may be null to mean that
	 * no shift tooltip exists.
	 */
	public ButtonDefinition {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(panelRegion, "panelRegion");
		Objects.requireNonNull(targetContext, "targetContext");
		Objects.requireNonNull(screenPredicate, "screenPredicate");
		Objects.requireNonNull(sprites, "sprites");
		Objects.requireNonNull(action, "action");
		Objects.requireNonNull(tooltipKey, "tooltipKey");
	}

	/**
	 * The shift tooltip is used only when shift is held and its key is non-blank; otherwise this
	 * falls back to tooltipKey.
	 */
	public Component tooltip(boolean shiftHeld) {
		if (shiftHeld && shiftTooltipKey != null && !shiftTooltipKey.isBlank()) {
			return Component.translatable(shiftTooltipKey);
		}
		return Component.translatable(tooltipKey);
	}

	/**
	 * Receives the shift state at the moment of the press.
	 */
	@FunctionalInterface
	public interface ButtonAction {
		void onPress(boolean shiftHeld);
	}
}
