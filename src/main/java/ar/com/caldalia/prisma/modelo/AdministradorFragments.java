package ar.com.caldalia.prisma.modelo;

import android.support.v4.app.FragmentManager;

/**
 * Contenedor generico para acceder al FragmentManager desde cualquier punto de la
 * aplicación.
 * */
public class AdministradorFragments {

	/**
	 * Created lazily on the first getInstance call and shared by the whole process.
	 */
	private static AdministradorFragments INSTANCE = null;
	private FragmentManager _fm;

	private AdministradorFragments() {
	}

	// synchronized creo que no es necesario
	private static synchronized void createInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AdministradorFragments();
		}
	}

	/**
	 * createInstance checks for null again under its lock, so two concurrent first callers still
	 * get one instance.
	 */
	public static AdministradorFragments getInstance() {
		if (INSTANCE == null) {
			createInstance();
		}
		return INSTANCE;
	}


	/**
	 * Returns null until set_AdminFrag has been called.
	 */
	public FragmentManager get_AdminFrag() {
		return _fm;
	}

	public void set_AdminFrag(FragmentManager fm) {
		this._fm = fm;
	}

}
