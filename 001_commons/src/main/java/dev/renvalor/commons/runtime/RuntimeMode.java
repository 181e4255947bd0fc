package dev.renvalor.commons.runtime;

/** Runtime context, together with whether a server side is available to do the work. */
public enum RuntimeMode {
	SINGLE_PLAYER("singleplayer", true),
	MULTIPLAYER_BOTH("multiplayer-both", true),
	/**
	 * The only mode that is not server-backed.
	 */
	MULTIPLAYER_CLIENT("multiplayer-client", false),
	MULTIPLAYER_SERVER("multiplayer-server", true);

	private final String label;
	private final boolean serverBacked;

	RuntimeMode(String label, boolean serverBacked) {
		this.label = label;
		this.serverBacked = serverBacked;
	}

	public String label() {
		return label;
	}

	public boolean isServerBacked() {
		return serverBacked;
	}

	/**
	 * Returns the label, so logging or concatenation shows "multiplayer-client" rather than the
	 * constant name.
	 */
	@Override
	public String toString() {
		return label;
	}
}
