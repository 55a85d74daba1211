/*
 * Reacts only to the screen turning off, and only while the server is active: it calls
 * Device.beep(1000), waits 1.2 seconds, then speaks the localized "atencion" text.
 */
package com.selvaria.easy_database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Broadcast_pantalla_OFF extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			if (Ser.servidor_activo == true) {
		        P p = new P();
		        G g = new G(); 
				Device.beep(1000);
				try { Thread.sleep(1200); } catch(Exception e) {}
				g.decir_iniciar(p.c(), g.lg(p.c(), "atencion"), true);
			}
		}
	}

}
