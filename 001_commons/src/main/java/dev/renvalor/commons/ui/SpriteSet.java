/*
 * Holds one texture reference plus the UV coordinates of up to four sprite states (normal,
 * hovered, shift, shift-hovered) and the sprite and texture sizes. Only the texture is validated;
 * every number is stored as given. Callers pick coordinates through resolveU and resolveV.
 */
package dev.renvalor.commons.ui;

import java.util.Objects;

/** Generic sprite metadata; negative shift coordinates mean no shift-held variant. */
public class SpriteSet<TTexture> {
	private final TTexture texture;
	private final int u;
	private final int v;
	private final int hoveredU;
	private final int hoveredV;
	private final int shiftU;
	private final int shiftV;
	private final int shiftHoveredU;
	private final int shiftHoveredV;
	private final int width;
	private final int height;
	private final int textureWidth;
	private final int textureHeight;

	public SpriteSet(
			TTexture texture,
			int u,
			int v,
			int hoveredU,
			int hoveredV,
			int shiftU,
			int shiftV,
			int shiftHoveredU,
			int shiftHoveredV,
			int width,
			int height,
			int textureWidth,
			int textureHeight
	) {
		this.texture = Objects.requireNonNull(texture, "texture");
		this.u = u;
		this.v = v;
		this.hoveredU = hoveredU;
		this.hoveredV = hoveredV;
		this.shiftU = shiftU;
		this.shiftV = shiftV;
		this.shiftHoveredU = shiftHoveredU;
		this.shiftHoveredV = shiftHoveredV;
		this.width = width;
		this.height = height;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
	}

	public TTexture texture() {
		return texture;
	}

	public int u() {
		return u;
	}

	public int v() {
		return v;
	}

	public int hoveredU() {
		return hoveredU;
	}

	public int hoveredV() {
		return hoveredV;
	}

	public int shiftU() {
		return shiftU;
	}

	public int shiftV() {
		return shiftV;
	}

	public int shiftHoveredU() {
		return shiftHoveredU;
	}

	public int shiftHoveredV() {
		return shiftHoveredV;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public int textureWidth() {
		return textureWidth;
	}

	public int textureHeight() {
		return textureHeight;
	}

	/**
	 * For example, with shiftU = -1, the shift state is ignored and hovering yields hoveredU. With
	 * shiftU = 40 and shiftHoveredU = -1, shift plus hover yields 40. U and V are decided
	 * independently, so a sprite with shiftU set but shiftV negative mixes shift U with normal V.
	 */
	public int resolveU(boolean shiftHeld, boolean hovered) {
		if (shiftHeld && shiftU >= 0) {
			return hovered && shiftHoveredU >= 0 ? shiftHoveredU : shiftU;
		}
		return hovered ? hoveredU : u;
	}

	/**
	 * Uses the same rules as resolveU, applied to the V coordinates.
	 */
	public int resolveV(boolean shiftHeld, boolean hovered) {
		if (shiftHeld && shiftV >= 0) {
			return hovered && shiftHoveredV >= 0 ? shiftHoveredV : shiftV;
		}
		return hovered ? hoveredV : v;
	}
}
