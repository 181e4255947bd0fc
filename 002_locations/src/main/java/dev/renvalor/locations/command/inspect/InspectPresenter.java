/*
 * Builds the chat text for the inspect commands: a heading followed by one key/value row per
 * property of an inspected mob or of a biome search horizon. Each public entry point first
 * resolves a colour style and then hands it to a shared builder, so server and client output keep
 * the same row layout. Server entry points layer per-player saved colours over server defaults,
 * while client entry points read only the client config. The entity builder takes every value from
 * InspectSupport and the track catalog, adds salmon-only rows, and can append tracking-horizon
 * rows. Every message ends with a blank line.
 */
package dev.renvalor.locations.command.inspect;

import dev.renvalor.locations.command.track.TrackEntityCatalog;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.BiomeSearchHorizon;
import dev.renvalor.locations.utils.EntityTrackingHorizon;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.PropertyPresenter;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.fish.Salmon;

import org.jetbrains.annotations.Nullable;

public final class InspectPresenter
{
	private InspectPresenter()
	{
	}

	/**
	 * Server variant without a horizon; passing null means no horizon rows are appended.
	 */
	public static Component message(MinecraftServer server, ServerPlayer player, Entity viewer, InspectSupport.InspectTarget target)
	{
		return message(server, player, viewer, target, null);
	}

	public static Component message(MinecraftServer server, ServerPlayer player, Entity viewer, InspectSupport.InspectTarget target,
		@Nullable EntityTrackingHorizon.Horizon horizon)
	{
		// The style is resolved again on every call, since this class keeps no cache of colours.
		Style style = resolveServerStyle(server, player);
		return buildMessage(style, viewer, target, horizon);
	}

	/**
	 * Client variant without a horizon, using only the client config colours.
	 */
	public static Component message(Entity viewer, InspectSupport.InspectTarget target)
	{
		return message(viewer, target, null);
	}

	public static Component message(Entity viewer, InspectSupport.InspectTarget target,
		@Nullable EntityTrackingHorizon.Horizon horizon)
	{
		Style style = resolveClientStyle();
		return buildMessage(style, viewer, target, horizon);
	}

	public static Component biomeSearchMessage(MinecraftServer server, ServerPlayer player,
		BiomeSearchHorizon.Horizon horizon)
	{
		Style style = resolveServerStyle(server, player);
		return buildBiomeSearchMessage(style, horizon);
	}

	public static Component biomeSearchMessage(BiomeSearchHorizon.Horizon horizon)
	{
		Style style = resolveClientStyle();
		return buildBiomeSearchMessage(style, horizon);
	}

	/**
	 * The heading key is the fixed text "biome_search", and the rows follow in the order set by
	 * appendBiomeHorizonRows, with null fields left out.
	 */
	private static Component buildBiomeSearchMessage(Style style, BiomeSearchHorizon.Horizon horizon)
	{
		PropertyPresenter.Colors colors = style.colors();

		MutableComponent message = Format.heading("biome_search", style.heading());
		message = appendBiomeHorizonRows(message, horizon, colors);
		return message.append(Component.literal("\n\n"));
	}

	/**
	 * Rows are emitted in a fixed order. Blank strings from InspectSupport are either shown as "-"
	 * (variant) or passed through as-is, so an unknown type path gives an empty id row.
	 */
	private static Component buildMessage(Style style, Entity viewer, InspectSupport.InspectTarget target,
		@Nullable EntityTrackingHorizon.Horizon horizon)
	{
		Entity entity = target.entity();
		String entityType = InspectSupport.entityTypePath(entity);
		String variant = InspectSupport.resolveVariant(entity);
		boolean hasVariants = TrackEntityCatalog.hasVariants(entityType);
		boolean hasAge = TrackEntityCatalog.hasAge(entityType);
		String ageGroup = InspectSupport.resolveAgeGroup(entity, hasAge);
		// True for an empty variant only when the type has no variants in the catalog; otherwise
		// the variant string must be a known catalog entry.
		boolean variantInJson = InspectSupport.variantInCatalog(entityType, variant);

		PropertyPresenter.Colors colors = style.colors();

		// Each row is preceded by its own newline, so the heading stays on the first line and no
		// separator trails the last row until the final blank line.
		MutableComponent message = Format.heading(entityType, style.heading())
			.append(Component.literal("\n")).append(PropertyPresenter.row("id", entityType, colors))
			.append(Component.literal("\n")).append(PropertyPresenter.row("variant", blankToDash(variant), colors))
			.append(Component.literal("\n")).append(PropertyPresenter.row("age_group", ageGroup, colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("hasVariants", InspectSupport.formatBoolean(hasVariants), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("hasAge", InspectSupport.formatBoolean(hasAge), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("variant_in_json", InspectSupport.formatBoolean(variantInJson), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("selection", target.selectionMethod().slug(), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("entity_id", InspectSupport.formatEntityId(entity.getUUID()), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("pos", InspectSupport.formatPosition(entity), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("distance", InspectSupport.formatDistance(viewer, entity), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("hitbox", InspectSupport.formatHitbox(entity), colors))
			.append(Component.literal("\n"))
			.append(PropertyPresenter.row("nearby_same_type",
				Integer.toString(InspectSupport.countNearbySameType(viewer, entity)), colors));

		// Salmon rows appear only for Salmon instances; for any other entity their formatters
		// would return an empty string.
		if(entity instanceof Salmon)
		{
			message = message.append(Component.literal("\n"))
				.append(PropertyPresenter.row("salmon_scale", InspectSupport.formatSalmonScale(entity), colors))
				.append(Component.literal("\n"))
				.append(PropertyPresenter.row("salmon_variant_id", InspectSupport.formatSalmonVariantId(entity), colors));
		}

		// The horizon is null for the plain mob inspect, so tracking-range rows only appear when a
		// caller supplies one.
		if(horizon != null)
		{
			message = appendHorizonRows(message, horizon, colors);
		}

		// Two trailing newlines leave a blank line after the message.
		return message.append(Component.literal("\n\n"));
	}

	/**
	 * Every row goes through appendHorizonRow, so a null field is dropped instead of printing
	 * "null"; the search scope is turned into its slug first.
	 */
	private static MutableComponent appendBiomeHorizonRows(MutableComponent message, BiomeSearchHorizon.Horizon horizon,
		PropertyPresenter.Colors colors)
	{
		message = appendHorizonRow(message, "search_scope", horizon.searchScope().slug(), colors);
		message = appendHorizonRow(message, "world_max", horizon.worldMaxBiomeDistance(), colors);
		message = appendHorizonRow(message, "player_max", horizon.playerMaxBiomeDistance(), colors);
		message = appendHorizonRow(message, "effective_max", horizon.maxBiomeDistance(), colors);
		message = appendHorizonRow(message, "validation_max", horizon.validationMax(), colors);
		message = appendHorizonRow(message, "biome_distance", horizon.biomeDistance(), colors);
		message = appendHorizonRow(message, "view_distance_chunks", horizon.viewDistanceChunks(), colors);
		message = appendHorizonRow(message, "view_cap_blocks", horizon.viewCapBlocks(), colors);
		message = appendHorizonRow(message, "locate_search_radius", horizon.locateSearchRadius(), colors);
		message = appendHorizonRow(message, "sample_biome", horizon.sampleBiome(), colors);
		message = appendHorizonRow(message, "sample_distance_blocks", horizon.sampleDistanceBlocks(), colors);
		return appendHorizonRow(message, "sample_pos", horizon.samplePos(), colors);
	}

	/**
	 * Same null-skipping pattern as the biome rows, but for the entity tracking values.
	 */
	private static MutableComponent appendHorizonRows(MutableComponent message, EntityTrackingHorizon.Horizon horizon,
		PropertyPresenter.Colors colors)
	{
		message = appendHorizonRow(message, "search_scope", horizon.searchScope().slug(), colors);
		message = appendHorizonRow(message, "view_distance_chunks", horizon.viewDistanceChunks(), colors);
		message = appendHorizonRow(message, "simulation_distance_chunks", horizon.simulationDistanceChunks(), colors);
		message = appendHorizonRow(message, "entity_broadcast_range_percent", horizon.entityBroadcastRangePercent(), colors);
		message = appendHorizonRow(message, "entity_distance_scaling", horizon.entityDistanceScaling(), colors);
		message = appendHorizonRow(message, "entity_tracking_range_blocks", horizon.entityTrackingRangeBlocks(), colors);
		message = appendHorizonRow(message, "scaled_tracking_range_blocks", horizon.scaledTrackingRangeBlocks(), colors);
		message = appendHorizonRow(message, "view_cap_blocks", horizon.viewCapBlocks(), colors);
		message = appendHorizonRow(message, "max_distance_blocks", horizon.maxDistanceBlocks(), colors);
		return message;
	}

	/**
	 * Null values yield no row. A Double is shown with two decimals using Locale.ROOT, so 3.14159
	 * becomes "3.14" with a dot on any server locale; every other type, including Float and
	 * Integer, uses toString unchanged.
	 */
	private static MutableComponent appendHorizonRow(MutableComponent message, String key, @Nullable Object value,
		PropertyPresenter.Colors colors)
	{
		if(value == null) return message;
		String text = value instanceof Double doubleValue
			? String.format(Locale.ROOT, "%.2f", doubleValue)
			: value.toString();
		return message.append(Component.literal("\n")).append(PropertyPresenter.row(key, text, colors));
	}

	/**
	 * Each colour is the player's saved value when present, otherwise the server default, chosen
	 * through EffectiveConfig.colorOrDefault. Player.load may give null, and then null is passed
	 * for every player colour, so only server defaults apply.
	 */
	private static Style resolveServerStyle(MinecraftServer server, ServerPlayer player)
	{
		ServerConfig serverConfig = ServerConfig.load(server);
		Player playerData = Player.load(server, player.getUUID());

		String successColor = EffectiveConfig.colorOrDefault(
			playerData != null ? playerData.successColor : null,
			serverConfig.defaults.successColor
		);
		String failureColor = EffectiveConfig.colorOrDefault(
			playerData != null ? playerData.failureColor : null,
			serverConfig.defaults.failureColor
		);

		// Only the heading colour is converted to a ChatFormatting here; the row colours stay as
		// strings for PropertyPresenter.Colors.of.
		return new Style(
			Format.resolveColor(
				EffectiveConfig.colorOrDefault(
					playerData != null ? playerData.headingColor : null,
					serverConfig.defaults.headingColor
				)
			),
			PropertyPresenter.Colors.of(
				EffectiveConfig.colorOrDefault(
					playerData != null ? playerData.textColor : null,
					serverConfig.defaults.textColor
				),
				EffectiveConfig.colorOrDefault(
					playerData != null ? playerData.accentColor : null,
					serverConfig.defaults.accentColor
				),
				successColor,
				failureColor
			)
		);
	}

	/**
	 * The client style has no per-player layer and takes all five colours straight from the client
	 * defaults.
	 */
	private static Style resolveClientStyle()
	{
		ClientConfig.Data clientConfig = ClientConfig.load();
		return new Style(
			Format.resolveColor(clientConfig.defaults.headingColor),
			PropertyPresenter.Colors.of(
				clientConfig.defaults.textColor,
				clientConfig.defaults.accentColor,
				clientConfig.defaults.successColor,
				clientConfig.defaults.failureColor
			)
		);
	}

	/**
	 * Null, empty and whitespace-only values all become "-".
	 */
	private static String blankToDash(@Nullable String value)
	{
		return value == null || value.isBlank() ? "-" : value;
	}

	/**
	 * Bundles the heading colour with the row colours so each builder receives one value.
	 */
	private record Style(
		ChatFormatting heading,
		PropertyPresenter.Colors colors
	)
	{
	}
}
