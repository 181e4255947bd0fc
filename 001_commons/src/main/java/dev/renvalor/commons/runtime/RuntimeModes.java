/*
 * Maps environment flags to a RuntimeMode, with one stateless resolver for the server side and one
 * for the client side.
 */
package dev.renvalor.commons.runtime;

/** Pure runtime mode resolution helpers. */
public final class RuntimeModes {
	private RuntimeModes() {
	}

	public static RuntimeMode resolveServerMode(boolean dedicatedServer, RuntimeMode hintedMode) {
		if (dedicatedServer) {
			return RuntimeMode.MULTIPLAYER_SERVER;
		}
		if (hintedMode == RuntimeMode.MULTIPLAYER_CLIENT) {
			return RuntimeMode.MULTIPLAYER_CLIENT;
		}
		return RuntimeMode.SINGLE_PLAYER;
	}

	/**
	 * Checks run in order, so an integrated server outranks any connection flag. With no flag set,
	 * the result falls back to MULTIPLAYER_BOTH, the same as a modded server.
	 */
	public static RuntimeMode resolveClientMode(boolean hasSingleplayerServer, boolean connectedToModdedServer,
			boolean connectedToUnmoddedServer) {
		if (hasSingleplayerServer) {
			return RuntimeMode.SINGLE_PLAYER;
		}
		if (connectedToModdedServer) {
			return RuntimeMode.MULTIPLAYER_BOTH;
		}
		if (connectedToUnmoddedServer) {
			return RuntimeMode.MULTIPLAYER_CLIENT;
		}
		return RuntimeMode.MULTIPLAYER_BOTH;
	}
}
