// Stub: stands in for com.google.android.maps.GeoPoint of the Google Maps v1 add-on
// (maps.jar of the Google APIs add-on), which no package registry serves.
// Only the members the app calls (Utilidades, ParcelableGeoPoint, CalculoLongPaso): a point held
// as integer microdegrees, built from and read back as latitudeE6 / longitudeE6.
package com.google.android.maps;

/**
 * Points compare by identity here; the add-on's GeoPoint compares coordinates in equals.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	/**
	 * @param latitudeE6 latitude in microdegrees (degrees × 1E6)
	 * @param longitudeE6 longitude in microdegrees (degrees × 1E6)
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
