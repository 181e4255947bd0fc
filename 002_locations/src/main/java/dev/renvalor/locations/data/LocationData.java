/*
 * Wraps a stored location as a read-only view and adds geometry measured from a block position:
 * straight-line and horizontal distance, per-axis offsets, a square arrival test and an eight-way
 * compass label. Each accessor reads straight from the wrapped location, except the display name,
 * which comes from LocationLabels.
 */
package dev.renvalor.locations.data;

import dev.renvalor.locations.utils.LocationLabels;

import net.minecraft.core.BlockPos;

public final class LocationData {
	private final Location location;

	public LocationData(Location location) {
		this.location = location;
	}

	public Location location() {
		return location;
	}

	public String getId() {
		return location.getId();
	}

	public String getName() {
		return location.getName();
	}

	public String getDisplayName() {
		return LocationLabels.display(location);
	}

	public double getX() {
		return location.getX();
	}

	public double getY() {
		return location.getY();
	}

	public double getZ() {
		return location.getZ();
	}

	public String getDimension() {
		return location.getDimension();
	}

	public String getBiome() {
		return location.getBiome();
	}

	public boolean isPublic() {
		return location.isPublic();
	}

	public String getDescription() {
		return location.getDescription();
	}

	public String getColor() {
		return location.getColor();
	}

	public String getSymbol() {
		return location.getSymbol();
	}

	public int getArrivalDistance() {
		return location.getArrivalDistance();
	}

	/**
	 * BlockPos gives integer coordinates, which are widened to double before the 3D distance below
	 * is computed.
	 */
	public int getDistanceInBlocksFrom(BlockPos position) {
		return getDistanceInBlocksFrom(position.getX(), position.getY(), position.getZ());
	}

	/**
	 * The Euclidean distance is cut toward zero by the int cast, not rounded: offsets 3,0,4 give
	 * 5, and offsets 1,1,1 give 1.73, which becomes 1.
	 */
	public int getDistanceInBlocksFrom(double x, double y, double z) {
		return (int) Math.sqrt(
				Math.pow(x - getX(), 2) +
						Math.pow(y - getY(), 2) +
						Math.pow(z - getZ(), 2)
		);
	}

	/**
	 * Y is ignored and the result keeps its fraction, so a spot straight above or below the
	 * location is at distance 0.
	 */
	public double getHorizontalDistanceFrom(BlockPos position) {
		double deltaX = position.getX() - getX();
		double deltaZ = position.getZ() - getZ();
		return Math.sqrt((deltaX * deltaX) + (deltaZ * deltaZ));
	}

	/**
	 * Each delta is location minus position, so it points from the given position toward the
	 * location; cardinalDirection relies on this sign.
	 */
	public double getDeltaXFrom(BlockPos position) {
		return getX() - position.getX();
	}

	public double getDeltaYFrom(BlockPos position) {
		return getY() - position.getY();
	}

	public double getDeltaZFrom(BlockPos position) {
		return getZ() - position.getZ();
	}

	public String getDirectionFrom(BlockPos position) {
		return cardinalDirection(getDeltaXFrom(position), getDeltaZFrom(position));
	}

	/**
	 * The test is a square column in X and Z, inclusive at the edge, with any height. The caller
	 * passes the distance, so it need not be getArrivalDistance. Example: distance 5 with dx -5
	 * and dz 3 is inside.
	 */
	public boolean isInsideArrivalColumn(BlockPos position, int arrivalDistance) {
		return Math.abs(getDeltaXFrom(position)) <= arrivalDistance
				&& Math.abs(getDeltaZFrom(position)) <= arrivalDistance;
	}

	/**
	 * In Minecraft +X is east and +Z is south, so atan2(dz, dx) gives 0 for East and 90 for South.
	 * Adding 22.5 centres each 45-degree sector on its direction, and % 8 folds 337.5 to 360 back
	 * into East. Example: dx 0, dz -10 gives -90, which becomes 270, then 292.5 / 45 = 6.5, floor
	 * 6, North.
	 */
	private static String cardinalDirection(double dx, double dz) {
		double angle = Math.toDegrees(Math.atan2(dz, dx));
		if (angle < 0) {
			angle += 360.0;
		}
		int sector = (int) Math.floor((angle + 22.5) / 45.0) % 8;
		return switch (sector) {
			case 0 -> "East";
			case 1 -> "South-East";
			case 2 -> "South";
			case 3 -> "South-West";
			case 4 -> "West";
			case 5 -> "North-West";
			case 6 -> "North";
			default -> "North-East";
		};
	}
}
