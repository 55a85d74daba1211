package com.selvaria.easy_database;

import static org.junit.Assert.assertTrue;

import com.selvaria.easy_database.stubs.ServidorInternet;

import org.junit.Rule;
import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/** Tests whose app talks to the stand-in of the internet servers (stubs/), started before the app and stopped after. */
public abstract class ConServidorInternet extends Base {

	ServidorInternet srv;

	// Before the app starts (Base), so that its start already talks to the stand-in
	@Rule
	public ExternalResource servidor = new ExternalResource() {
		@Override
		protected void before() throws Throwable {
			srv = ServidorInternet.arrancar();
		}

		@Override
		protected void after() {
			srv.parar();
		}
	};

	static void esperar(String que, BooleanSupplier hecho) throws InterruptedException {
		long hasta = System.currentTimeMillis() + 10000;
		while (!hecho.getAsBoolean()) {
			assertTrue("Sin llegar a tiempo: " + que, System.currentTimeMillis() < hasta);
			Thread.sleep(20);
			idle();
		}
	}
}
