/*
 * Resolves every storage path used by the data classes, mostly under a per-world folder, and adds
 * thin helpers built on top of them. These load or replace a player's own locations through
 * Player, delete a player file, and scan every player file for public locations, either alone or
 * paired with the owner's UUID.
 */
package dev.renvalor.locations.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class Storage {
	private static final Logger LOG = Logging.bootstrap();

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	public static final String DIR_NAME = "dev.renvalor.locations";

	/**
	 * Per-world storage lives at <world>/data/dev.renvalor.locations, so each world keeps separate
	 * players, shares and migrations.
	 */
	public static Path getStorageDir(MinecraftServer server) {
		return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve(DIR_NAME);
	}

	/**
	 * Fabric's config folder is shared by the whole game instance, unlike the per-world storage
	 * folder.
	 */
	public static Path getInstanceConfigDir() {
		return FabricLoader.getInstance().getConfigDir().resolve(DIR_NAME);
	}

	public static Path getWorldConfigFile(MinecraftServer server) {
		return getStorageDir(server).resolve("config.json");
	}

	/**
	 * A dedicated server reads its config from the instance config folder, while an integrated
	 * server reads it from the world folder.
	 */
	public static Path getServerConfigFile(MinecraftServer server) {
		if (server.isDedicatedServer()) {
			return getInstanceConfigDir().resolve("config.json");
		}
		return getWorldConfigFile(server);
	}

	/**
	 * Resolves to the same file as getWorldConfigFile.
	 */
	@Deprecated
	public static Path getLegacyServerConfigFile(MinecraftServer server) {
		return getWorldConfigFile(server);
	}

	public static Path getSharesFile(MinecraftServer server) {
		return getStorageDir(server).resolve("shares.json");
	}

	public static Path getMigrationsFile(MinecraftServer server) {
		return getStorageDir(server).resolve("migrations.json");
	}

	public static Path getPlayersDir(MinecraftServer server) {
		return getStorageDir(server).resolve("players");
	}

	/**
	 * Going through Player.load means legacy migration and normalization run, and may rewrite the
	 * file.
	 */
	public static List<Location> load(MinecraftServer server, UUID uuid) {
		return Player.load(server, uuid).locations;
	}

	/**
	 * The full record is loaded first so that every field other than locations survives the save;
	 * the given list is stored as passed, not copied.
	 */
	public static void save(MinecraftServer server, UUID uuid, List<Location> locations) {
		Player data = Player.load(server, uuid);
		data.locations = locations;
		Player.save(server, uuid, data);
	}

	/**
	 * The string is used as the file name stem as given. The method returns false when no file
	 * existed or when deletion fails.
	 */
	public static boolean deletePlayerData(MinecraftServer server, String uuid) {
		try {
			return Files.deleteIfExists(getPlayersDir(server).resolve(uuid + ".json"));
		} catch (IOException e) {
			LOG.error("Failed to delete player data for {}: {}", uuid, e.getMessage());
			return false;
		}
	}

	/**
	 * Files are bound with this class's own Gson, not Player.load, so legacy keys are not
	 * migrated, defaults are not filled, and nothing is written back. An unreadable file is logged
	 * and skipped, so the results contain the public locations from every other file.
	 */
	public static List<Location> loadAllPublicExcluding(MinecraftServer server, UUID excludeUuid) {
		Path dir = getPlayersDir(server);
		if (!Files.exists(dir)) {
			return new ArrayList<>();
		}
		List<Location> result = new ArrayList<>();
		// try-with-resources closes the directory stream that Files.list opens.
		try (Stream<Path> files = Files.list(dir)) {
			files
					.filter(p -> p.toString().endsWith(".json"))
					.filter(p -> excludeUuid == null || !p.getFileName().toString().equals(excludeUuid + ".json"))
					.forEach(file -> {
						try {
							Player data = GSON.fromJson(Files.readString(file), Player.class);
							if (data != null && data.locations != null) {
								data.locations.stream().filter(Location::isPublic).forEach(result::add);
							}
						} catch (IOException | JsonParseException e) {
							LOG.error("Failed to read {}: {}", file, e.getMessage());
						}
					});
		} catch (IOException e) {
			LOG.error("Failed to list player files: {}", e.getMessage());
		}
		return result;
	}

	/**
	 * This does the same scan as loadAllPublicExcluding, but each public location is paired with
	 * the UUID parsed from its file name, so callers know whose location it is.
	 */
	public static List<Map.Entry<UUID, Location>> loadAllPublicExcludingMapped(MinecraftServer server, UUID excludeUuid) {
		Path dir = getPlayersDir(server);
		if (!Files.exists(dir)) {
			return new ArrayList<>();
		}
		List<Map.Entry<UUID, Location>> result = new ArrayList<>();
		try (Stream<Path> files = Files.list(dir)) {
			files
					.filter(p -> p.getFileName().toString().endsWith(".json"))
					.filter(p -> excludeUuid == null || !p.getFileName().toString().equals(excludeUuid + ".json"))
					.forEach(file -> {
						String filename = file.getFileName().toString();
						// Strip the ".json" suffix to get the owner's UUID
						String uuidStr = filename.substring(0, filename.length() - 5);
						UUID fileUuid;
						try {
							fileUuid = UUID.fromString(uuidStr);
						} catch (IllegalArgumentException e) {
							// A file whose name is not a valid UUID is skipped silently, before it
							// is read.
							return;
						}
						try {
							Player data = GSON.fromJson(Files.readString(file), Player.class);
							if (data != null && data.locations != null) {
								data.locations.stream()
										.filter(Location::isPublic)
										.forEach(l -> result.add(new AbstractMap.SimpleImmutableEntry<>(fileUuid, l)));
							}
						} catch (IOException | JsonParseException e) {
							LOG.error("Failed to read {}: {}", file, e.getMessage());
						}
					});
		} catch (IOException e) {
			LOG.error("Failed to list player files: {}", e.getMessage());
		}
		return result;
	}
}
