/*
 * Handles a single position fix. On the first location update it stops the listener held in
 * Ser.gps, then forwards the latitude and longitude as a "GPS" request through SO.peticion. The
 * provider callbacks only send a message to D.debug.
 */
package com.selvaria.easy_database;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class GPS_listener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		P p = new P();
		p.ini("GPS_listener (onLocationChanged)");


		D.debug(p.ci(), "#gps1", "<u>ENTRANDO</u>. <b>Ser.gps_campo_id:</b> " + Ser.gps_campo_id + ". <b>X:</b> "+location.getLatitude()+". <b>Y:</b> "+location.getLongitude());
		// Stopping the listener before sending the request makes this listener one-shot: only the
		// coordinates of this fix are forwarded.
		Ser.gps.detener_listener(p.c());
		// The request text is a chain of key.==.value pairs joined by .XXUIUXX.; coordinates go as
		// latitude,longitude, for example 40.4,-3.7.
		p.pd.variables = "peticion.==.GPS. Coordenadas localizadas.XXUIUXX.evento.==.*Sistema. El GPS devuelve coordenadas.XXUIUXX.coordenadas.==."+location.getLatitude()+","+location.getLongitude()+".XXUIUXX.donde.==."+p.donde;
		new SO().peticion(p.c());
		D.debug(p.ci(), "#gps4", "<b>X:</b> "+location.getLatitude()+". <b>Y:</b> "+location.getLongitude(), "log");


	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		P p = new P();
		p.ini("GPS_listener (onProviderEnabled)");
		D.debug(p.ci(),"#gps", "GPS no está encendido");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		P p = new P();
		p.ini("GPS_listener (onStatusChanged)");
		D.debug(p.ci(),"#gps", "GPS no está encendido");
	}
}
