/*
 * Wraps a GeoPoint so it can be written to a Parcel and stored in a Bundle. writeToParcel stores
 * the latitude and then the longitude as integer microdegrees, and CREATOR rebuilds the point
 * through the private constructor, which reads them back in the same order.
 */
package com.garmevo.pedometerplus.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

/**
 * Clase para parcelar explícitamente un GeoPoint,
 * con el fin de poder almacenarlo como Parcelable en un Bundle
 *
 */

public class ParcelableGeoPoint implements Parcelable {
	private GeoPoint geoPoint;

	public ParcelableGeoPoint(GeoPoint gp) {
		geoPoint = gp;
	}

    private ParcelableGeoPoint(Parcel in) {
		int latitud = in.readInt();
		int longitud = in.readInt();
		geoPoint= new GeoPoint(latitud, longitud);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. For example, 40.5
        // degrees is stored as 40500000.
        dest.writeInt(geoPoint.getLatitudeE6());
        dest.writeInt(geoPoint.getLongitudeE6());
    }

    public static final Parcelable.Creator<ParcelableGeoPoint> CREATOR
            = new Parcelable.Creator<ParcelableGeoPoint>() {
    	@Override
        public ParcelableGeoPoint createFromParcel(Parcel in) {
            return new ParcelableGeoPoint(in);
        }

        @Override
        public ParcelableGeoPoint[] newArray(int size) {
            return new ParcelableGeoPoint[size];
        }
    };
}
