/*
 * Reads and writes the per-world list of migration requests as a pretty-printed JSON file named by
 * Storage. Loading falls back to the given defaults only when the file is missing or fails to read
 * or parse. Saving writes a copy of the list and logs failures instead of throwing.
 */
package dev.renvalor.locations.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class MigrationData {
	private static final Logger LOG = Logging.bootstrap();

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private MigrationData() {
	}

	/**
	 * Mirrors the file's shape {"migrations": [...]}; the initializer keeps a default empty list
	 * when Gson constructs the object itself.
	 */
	private static final class Data {
		private List<ServerConfig.MigrationRequest> migrations = new ArrayList<>();
	}

	/**
	 * A missing, unreadable or malformed file yields a copy of the fallback. A file that parses to
	 * nothing, or has no "migrations", yields an empty list instead of the fallback. The returned
	 * list is always a new mutable list.
	 */
	public static List<ServerConfig.MigrationRequest> load(MinecraftServer server,
			List<ServerConfig.MigrationRequest> fallback) {
		Path file = Storage.getMigrationsFile(server);
		if (!Files.exists(file)) {
			return fallback != null ? new ArrayList<>(fallback) : new ArrayList<>();
		}
		try {
			Data data = GSON.fromJson(Files.readString(file), Data.class);
			if (data == null || data.migrations == null) {
				return new ArrayList<>();
			}
			return new ArrayList<>(data.migrations);
		} catch (IOException | JsonParseException e) {
			LOG.error("Failed to load migrations.json: {}", e.getMessage());
			return fallback != null ? new ArrayList<>(fallback) : new ArrayList<>();
		}
	}

	public static void save(MinecraftServer server, List<ServerConfig.MigrationRequest> migrations) {
		Data data = new Data();
		// A null argument is saved as an empty list, so the file always has a "migrations" array.
		data.migrations = migrations != null ? new ArrayList<>(migrations) : new ArrayList<>();
		try {
			// On a first save the storage directory may not exist yet, and writeString does not
			// create parent folders.
			Files.createDirectories(Storage.getStorageDir(server));
			Files.writeString(Storage.getMigrationsFile(server), GSON.toJson(data));
		} catch (IOException e) {
			LOG.error("Failed to save migrations.json: {}", e.getMessage());
		}
	}
}
