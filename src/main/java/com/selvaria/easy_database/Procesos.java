/*
 * Fills the shared Ser.procesos list with process entries, each pairing a presenter text with a
 * short code. It looks up the code for a presenter and logs any code or presenter that appears
 * more than once. buscar finds nothing until inicio has run, and a second call to inicio appends
 * every entry again.
 */
package com.selvaria.easy_database;

import java.util.Iterator;

//* Cada vez que creo un nuevo proceso lo añado aquí.
public class Procesos {
	String buscar(String id) {
		for (Proceso_item item : Ser.procesos){
			String cod = item.id;
			if (item.presentador.equals(id)) 
			     return "@" + cod + ". ";
			}
		return "";
		}
	void inicio(){
		
		in("Archivo_s_copiar_mover","acm");
		in("archivo_copiar_a_sitio","acas");
		in("Comenzar reproducción","play_ini");
		in("Control periódico","control");
		in("Iniciando la aplicación","ini_app");
		in("Importar una tabla CSV","itcsv");
		in("pantalla_archivo_s_accion","pant_ar_accion");
		in("pantalla archivo copiando","pac");
		in("pulsacion_tecla","ptecla");
		in("Pulsación de una tecla - Análisis","tana");
		in("Tratando petición cliente web","cli_web");
		}
	void in(String presentador, String id) {Ser.procesos.add(new Proceso_item(presentador, id));}
	void repetidos(P p){
		try{p.donde("Procesos (repetidos)");
			for (Proceso_item item : Ser.procesos){
				String cod = item.id;
				String presentador = item.presentador;
				// Each outer entry is counted against the whole list, itself included, so a count
				// above 1 means a duplicate; with two "acm" entries, each copy logs once.
				int cont=0, cont_presen=0;
				Iterator<Proceso_item> it = Ser.procesos.iterator();
				while (it.hasNext()){	Proceso_item item1 = it.next();
					if (item1.id.equals(cod)) {
						cont++;
						if (cont>1){D.debug(p.ci(),"#repes","<b>Código repetido:</b> "+cod, "error");}
						}
					if (item1.presentador.equals(presentador)){
						cont_presen++;
						if (cont_presen>1) {D.debug(p.ci(),"#repes","<b>Presentador repetido:</b> "+presentador, "error");}
						}
					}
				}
	
			}catch ( Exception e) {D.error_Exception(p.c(),e,false);
		    	}
		}
}
