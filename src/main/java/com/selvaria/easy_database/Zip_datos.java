package com.selvaria.easy_database;

class Zip_datos {
	// Variables para control de ficheros y ficheros zip
	int cantidad = 0;
	int tamano_sin_comprimir = 0;

}
