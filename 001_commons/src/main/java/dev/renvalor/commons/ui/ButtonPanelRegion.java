/*
 * Panel a button is placed in; ButtonRegistry filters by it.
 */
package dev.renvalor.commons.ui;

public enum ButtonPanelRegion {
	PLAYER_PANEL,
	CONTAINER_PANEL
}
