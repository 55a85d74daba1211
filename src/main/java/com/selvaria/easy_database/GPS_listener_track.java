/*
 * Shows each position update as a short toast and keeps listening, unlike GPS_listener. The toast
 * gives latitude, longitude, altitude, accuracy and the bearing from the reference point
 * Ser.lat0/Ser.lon0 to the current fix. When the fix carries a device bearing, that is shown as
 * well. The provider callbacks only send a message to D.debug.
 */
package com.selvaria.easy_database;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

class GPS_listener_track implements LocationListener {

	@Override
	public void onLocationChanged(final Location location) {
		P p = new P();
		p.ini("GPS_listener_track (onLocationChanged)");


		D.debug(p.ci(), "#gps", "<b>X:</b> "+location.getLatitude()+". <b>Y:</b> "+location.getLongitude());

		// runOnUiThread posts the work to the activity's UI thread, where a Toast has to be
		// created and shown.
		AA.aa.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {

							double x=location.getLatitude();
							double y=location.getLongitude();
							double prec= location.getAccuracy();
							double alt= location.getAltitude();

							// Initial great-circle bearing from (Ser.lat0, Ser.lon0) to the fix,
							// where x is latitude and y is longitude: atan2(cos φ2·sin Δλ, cos
							// φ1·sin φ2 − sin φ1·cos φ2·cos Δλ). For example, with both points on
							// the equator and the fix further east, the first term is sin Δλ and
							// the second is 0, which gives π/2.
							double rumbo = Math.atan2(Math.cos(Math.toRadians(x))*Math.sin(Math.toRadians(y-Ser.lon0)), Math.cos(Math.toRadians(Ser.lat0))*Math.sin(Math.toRadians(x))-Math.sin(Math.toRadians(Ser.lat0))*Math.cos(Math.toRadians(x))*Math.cos(Math.toRadians(y-Ser.lon0)));
							// In degrees the result lies between -180 and 180, not between 0 and
							// 360. A fix due west of the reference point gives -90.
							rumbo = Math.toDegrees(rumbo);
							String s_rumbo = "";
							// The device-reported direction of travel is added only when the fix
							// actually has one.
							if (location.hasBearing()) s_rumbo = " Bearing: " + location.getBearing();

							Toast.makeText(AA.aa, "X: "+x+". Y: "+y+". Alt: "+alt+". Precisión: " + prec + ". Rumbo: "+rumbo+"." + s_rumbo, Toast.LENGTH_SHORT).show();
						}
				});
	}

	@Override
	public void onProviderDisabled(String provider) {
		P p = new P();
		p.ini("GPS_listener_track (onStatusChanged)");
		D.debug(p.ci(),"#gps", "GPS no está encendido");
	}

	@Override
	public void onProviderEnabled(String provider) {
		P p = new P();
		p.ini("GPS_listener_track (onProviderEnabled)");
		D.debug(p.ci(),"#gps", "GPS no está encendido");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		P p = new P();
		p.ini("GPS_listener_track (onStatusChanged)");
		D.debug(p.ci(),"#gps", "GPS no está encendido");
	}
}
