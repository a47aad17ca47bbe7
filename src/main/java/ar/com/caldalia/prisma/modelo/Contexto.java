/*
 * Lazily created singleton that holds one Context. Screens set it when they start, and static
 * helpers read it later, for example to reach the default preferences. The last screen to call
 * set_Contexto wins.
 */
package ar.com.caldalia.prisma.modelo;

import android.content.Context;

/**
 * Contenedor generico para acceder al Context actual desde cualquier punto de la
 * aplicación. Cada pantalla que inicia se registra aquí.
 */
public class Contexto {

	private static Contexto INSTANCE = null;
	private Context _contexto;

	private Contexto() {
	}

	private static synchronized void createInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Contexto();
		}
	}

	public static Contexto getInstance() {
		if (INSTANCE == null) {
			createInstance();
		}
		return INSTANCE;
	}

	public Context get_Contexto() {
		return _contexto;
	}

	public void set_Contexto(Context contexto) {
		this._contexto = contexto;
	}

}
