/*
 * Settings screen built from R.xml.preferencias plus one checkbox per channel added at runtime.
 * Each channel checkbox writes Usar straight to the channel table through DALFuentes. The static
 * getters read the default SharedPreferences through the Context held by Contexto, so they work
 * only after some screen has registered there.
 */
package ar.com.caldalia.prisma.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.datos.DALFuentes;
import ar.com.caldalia.prisma.helpers.NoticiaHelper;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Fuente;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;

/**
 * Ajustes: días que se guardan las noticias, descarga de imágenes y los canales a leer. Los dos
 * primeros viven en las preferencias por defecto; cada canal se guarda en su Usar.
 */
public class ConfiguracionPrisma extends SherlockPreferenceActivity {

	private static final String PREF_DIAS_ALMACENAMIENTO = "dias_almacenamiento";
	private static final String PREF_BAJAR_IMAGENES = "bajar_imagenes";
	private static final String PREF_CANALES = "canales";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);

		// The resource must declare a category with the key canales, because the channel
		// checkboxes are added into it.
		PreferenceCategory categoriaCanales = (PreferenceCategory) findPreference(PREF_CANALES);
		ArrayList<Fuente> canales = DALFuentes.getCanales();
		// With no channels, the screen shows only the preferences from the resource.
		if (canales == null)
			return;
		for (final Fuente canal : canales) {
			CheckBoxPreference prefCanal = new CheckBoxPreference(this);
			// The key is canales followed by the channel id, for example canales6. This keeps the
			// checkboxes distinct, and each one also persists its own value under that key.
			prefCanal.setKey(PREF_CANALES + canal.getIdCanal());
			prefCanal.setTitle(canal.getNombre());
			prefCanal.setSummary(NoticiaHelper.getTipoString(this, canal.getIdTipo()));
			categoriaCanales.addPreference(prefCanal);
			// Set after addPreference so that the value in the base overrides any value restored
			// from preferences when the checkbox joined the screen.
			prefCanal.setChecked(canal.getUsar() == 1);
			prefCanal.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object usar) {
					// The base is updated before returning true, and returning true lets the
					// checkbox take and persist the new value.
					canal.setUsar((Boolean) usar ? 1 : 0);
					DALFuentes.actualizar(canal);
					return true;
				}
			});
		}
	}

	/**
	 * Un valor negativo guarda todas las noticias.
	 */
	public static int getDiasAlmacenamiento() {
		// The value is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException. The default, -1, keeps all news.
		return Integer.parseInt(getPreferencias().getString(PREF_DIAS_ALMACENAMIENTO, "-1"));
	}

	public static boolean isBajarImagenes() {
		// Images are downloaded unless the user turns this off.
		return getPreferencias().getBoolean(PREF_BAJAR_IMAGENES, true);
	}

	private static SharedPreferences getPreferencias() {
		return PreferenceManager.getDefaultSharedPreferences(Contexto.getInstance().get_Contexto());
	}

}
