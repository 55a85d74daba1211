package com.selvaria.easy_database;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the PC (not part of the test run): A and AA start as Android starts them, with the
 * built-in web server turned on, and the main looper keeps turning until the process is stopped.
 * Run: mvn test -Dtest=Inicio -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

	@Test
	public void inicio() throws Exception {
		// The stand-in of the internet servers that the app names (stubs/, README)
		com.selvaria.easy_database.stubs.ServidorInternet.arrancar();
		Base.wifi_en_esta_maquina();
		Base.almacenamiento_en_esta_maquina();
		// The app's own setting: AA.onCreate turns the server on
		G.memo_in("ui_servidor_arrancar_inicio", "true");
		Robolectric.buildActivity(AA.class).setup();
		// The base page has loaded: AA.inicio shows the first screen, as on a device
		Base.pagina_cargada();
		// The URL the server's screen shows: its WebSocket (client id, uploads) listens on this address only
		System.out.println("Easy Database: http://" + Ser.servidor_IP_red_local + ":" + Ser.servidor_puerto + "/");
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
