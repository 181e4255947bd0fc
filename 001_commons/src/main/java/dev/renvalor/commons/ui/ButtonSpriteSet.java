/*
 * Fixes SpriteSet's texture type to an Identifier and forwards every argument unchanged, so the
 * negative-means-absent shift rule still applies.
 */
package dev.renvalor.commons.ui;

import net.minecraft.resources.Identifier;

/** Button sprites whose textures are referenced by Identifier. */
public final class ButtonSpriteSet extends SpriteSet<Identifier> {
	public ButtonSpriteSet(
			Identifier texture,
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
		super(texture, u, v, hoveredU, hoveredV, shiftU, shiftV, shiftHoveredU, shiftHoveredV, width, height, textureWidth, textureHeight);
	}
}
