/*
 * Decides client/server version compatibility from the first two dot-separated numbers only, which
 * one shared parser extracts for every public method.
 */
package dev.renvalor.commons.runtime;

/** Enforces only major.minor compatibility while letting patch and build numbers float. */
public final class VersionCompatibility {
	private VersionCompatibility() {
	}

	/**
	 * For example, "1.4.2" and "1.4.9-beta" both parse to {1, 4} and are compatible, while "1.5"
	 * against "1.4" is not. Either string failing to parse gives false.
	 */
	public static boolean isCompatible(String clientVersion, String serverVersion) {
		int[] client = parseVersion(clientVersion);
		int[] server = parseVersion(serverVersion);
		if (client == null || server == null) {
			return false;
		}
		return client[0] == server[0] && client[1] == server[1];
	}

	/**
	 * An unparseable version returns 0 here and in compareMinor, so callers cannot tell a parse
	 * failure from equal numbers.
	 */
	public static int compareMajor(String clientVersion, String serverVersion) {
		int[] client = parseVersion(clientVersion);
		int[] server = parseVersion(serverVersion);
		if (client == null || server == null) {
			return 0;
		}
		return Integer.compare(client[0], server[0]);
	}

	public static int compareMinor(String clientVersion, String serverVersion) {
		int[] client = parseVersion(clientVersion);
		int[] server = parseVersion(serverVersion);
		if (client == null || server == null) {
			return 0;
		}
		return Integer.compare(client[1], server[1]);
	}

	/**
	 * Returns exactly what isCompatible returns for the same inputs.
	 */
	@Deprecated
	public static boolean isClientServerCompatible(String clientVersion, String serverVersion) {
		int[] client = parseVersion(clientVersion);
		int[] server = parseVersion(serverVersion);
		if (client == null || server == null) {
			return false;
		}
		return client[0] == server[0] && client[1] == server[1];
	}

	/**
	 * Returns {major, minor} or null. For example, "1.2.3" gives {1, 2}, while "2", "1.x" and
	 * blank input give null. Segments after the second are never parsed.
	 */
	private static int[] parseVersion(String version) {
		if (version == null || version.isBlank()) {
			return null;
		}

		String[] parts = version.trim().split("\\.");
		if (parts.length < 2) {
			return null;
		}

		try {
			int major = Integer.parseInt(parts[0]);
			int minor = Integer.parseInt(parts[1]);
			return new int[] {major, minor};
		} catch (NumberFormatException ignored) {
			return null;
		}
	}
}
