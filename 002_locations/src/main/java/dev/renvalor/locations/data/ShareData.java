/*
 * Holds shares that are waiting for their receivers, stored as one pretty-printed shares file per
 * world. load returns an empty instance when the file is missing or empty, or when reading fails,
 * and save creates the storage folder before overwriting the file.
 */
package dev.renvalor.locations.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class ShareData {
	private static final Logger LOG = Logging.bootstrap();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public List<PendingShare> shares = new ArrayList<>();

	/**
	 * Each entry keeps its own copy of the shared location together with the owner's and
	 * receiver's identities and an optional note.
	 */
	public static class PendingShare {
		public String ownerUuid;
		public String ownerName;
		public String receiverUuid;
		public String locationName;
		public String message;
		public Location location;
	}

	public static ShareData load(MinecraftServer server) {
		Path file = Storage.getSharesFile(server);
		if (!Files.exists(file)) {
			return new ShareData();
		}
		try {
			// The catch below handles only IOException from reading.
			ShareData data = GSON.fromJson(Files.readString(file), ShareData.class);
			if (data == null) {
				return new ShareData();
			}
			// An explicit "shares": null in the file would otherwise leave the list null for
			// callers that iterate it.
			if (data.shares == null) {
				data.shares = new ArrayList<>();
			}
			return data;
		} catch (IOException e) {
			LOG.error("Failed to load shares.json: {}", e.getMessage());
			return new ShareData();
		}
	}

	public static void save(MinecraftServer server, ShareData data) {
		try {
			Path dir = Storage.getStorageDir(server);
			Files.createDirectories(dir);
			Files.writeString(Storage.getSharesFile(server), GSON.toJson(data));
		} catch (IOException e) {
			LOG.error("Failed to save shares.json: {}", e.getMessage());
		}
	}
}
