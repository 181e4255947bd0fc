/*
 * Records whether a button targets the player inventory or an open container; ButtonDefinition
 * requires one.
 */
package dev.renvalor.commons.ui;

public enum ButtonTargetContext {
	PLAYER_INVENTORY,
	OPEN_CONTAINER
}
