/*
 * Tests the settings end to end. Channel checkboxes write Usar to the base and decide which
 * channels the next update reads, and those choices survive a new origins list served from the
 * test server folder. The stored-days list and the image switch land in the default preferences.
 * The Configuracion activity shows its title.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.caldalia.prisma.ui.Configuracion;
import ar.com.caldalia.prisma.ui.ConfiguracionPrisma;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.UltimasNoticiasSectionFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConfiguracionTest extends Prueba {

	private static final int MENU_AJUSTES = 2;

	@Test
	public void losCanalesElegidosSeLeenYSobrevivenAUnaListaDeFuentesNueva() throws Exception {
		MainActivity main = iniciarApp();
		elegirMenu(main, MENU_AJUSTES);
		assertTrue(analytics("/ Ajustes /"));
		ConfiguracionPrisma ajustes = abierta(main, ConfiguracionPrisma.class);
		// Each touch toggles a checkbox, so Deportes goes from used to unused and Espectáculos the
		// other way. The queries below check those channels by channel id.
		tocar(ajustes, "Deportes");
		tocar(ajustes, "Espectáculos");
		assertEquals("0", consultar("SELECT Usar FROM CanalesOrigenesWeb WHERE Id = ?", "6"));
		assertEquals("1", consultar("SELECT Usar FROM CanalesOrigenesWeb WHERE Id = ?", "40"));

		// The update now reads only enabled channels, so the cinema news comes first and the River
		// news is gone.
		actualizar(main, "Estreno de la semana en cine");
		List<String> ultimas = titulos(fragmento(main, UltimasNoticiasSectionFragment.class));
		assertEquals("Estreno de la semana en cine", ultimas.get(0));
		assertFalse(ultimas.contains("River gana el clásico con un gol agónico"));

		// This file is the origins list the app reads when it starts.
		Path origenes = new File(carpetaServidor, "origenes.xml").toPath();
		// con un salto de línea entre atributos, una fuente visible y otra oculta
		String nueva = new String(Files.readAllBytes(origenes), StandardCharsets.UTF_8).replace("20261201", "20261215")
				.replace(" idCanal=", "\nidCanal=").replace("idFuente=\"1\"", "idFuente=\"1\" oculto=\"0\"")
				.replace("idFuente=\"2\"", "idFuente=\"2\" oculto=\"1\"");
		Files.write(origenes, nueva.getBytes(StandardCharsets.UTF_8));
		// Starting again loads the rewritten list. The assertions then check that the version was
		// stored, that oculto is stored inverted as Mostrar, and that Usar keeps the choices made
		// before.
		iniciarApp();
		assertEquals("20261215", consultar("SELECT Version FROM CanalesOrigenesWeb WHERE Id = ?", "6"));
		assertEquals("1", consultar("SELECT Mostrar FROM OrigenesWeb WHERE id = ?", "1"));
		assertEquals("0", consultar("SELECT Mostrar FROM OrigenesWeb WHERE id = ?", "2"));
		assertEquals("0", consultar("SELECT Usar FROM CanalesOrigenesWeb WHERE Id = ?", "6"));
		assertEquals("1", consultar("SELECT Usar FROM CanalesOrigenesWeb WHERE Id = ?", "40"));
	}

	@Test
	public void diasYDescargaDeImagenesQuedanEnLasPreferencias() throws Exception {
		ConfiguracionPrisma ajustes = Robolectric.buildActivity(ConfiguracionPrisma.class).setup().get();
		// Before any touch, the getters return their defaults: keep all news and download images.
		assertEquals(-1, ConfiguracionPrisma.getDiasAlmacenamiento());
		assertTrue(ConfiguracionPrisma.isBajarImagenes());

		tocar(ajustes, "Días que se guardan las noticias");
		ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 0 of the days list stores the value that parses to 1, as the assertion below shows.
		shadowOf(opciones).performItemClick(0);
		// el ítem cierra el diálogo desde su ventana, que aquí no se adjunta: se cierra como lo haría ella
		ShadowDialog.getLatestDialog().dismiss();
		// Runs the main-thread work queued by the dismissal, which is when the chosen value gets
		// saved.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ConfiguracionPrisma.getDiasAlmacenamiento());

		// The switch starts on, so one touch turns it off.
		tocar(ajustes, "Descargar imágenes");
		assertFalse(ConfiguracionPrisma.isBajarImagenes());
	}

	@Test
	public void configuracionMuestraSuPantalla() {
		Configuracion configuracion = Robolectric.buildActivity(Configuracion.class).setup().get();
		ViewGroup contenido = (ViewGroup) configuracion.findViewById(android.R.id.content);
		assertEquals("Ajustes", ((TextView) contenido.getChildAt(0)).getText().toString());
	}

	/** Toca la preferencia cuyo título o resumen es el texto dado. */
	private static void tocar(ConfiguracionPrisma ajustes, String texto) {
		// Walks the preference adapter rather than the visible views, so items outside the screen
		// are found too. A click by position with a null view is enough to trigger the preference.
		ListView lista = ajustes.getListView();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			Preference preferencia = (Preference) lista.getAdapter().getItem(i);
			if (texto.equals(String.valueOf(preferencia.getTitle())) || texto.equals(String.valueOf(preferencia.getSummary()))) {
				lista.performItemClick(null, i, i);
				return;
			}
		}
		// Fails when no title or summary matches, so a renamed preference is not silently skipped.
		fail("no está la preferencia " + texto);
	}
}
