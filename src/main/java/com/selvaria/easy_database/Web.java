package com.selvaria.easy_database;

public class Web {
	// Utilidades generales para generar el HTML común que se utiliza para todas las páginas.
	
	static String html;

	static String pie(P p) {
		p.donde("Web (pie)");
		return "</div>\n</span>\n<br>\n</body>\n</html>\n";
	}

	
	static String pie_rejilla(P p) {
		p.donde("Web (pie_rejilla)");

		String html;
                                 
					html = "</div>\n</span>\n<br>\n</body>\n</html>\n";
				
		return html;
	}
}
