/*
 * Exercises the list screens driven by the options and context menus. It covers refreshing from
 * the menu, adding and removing favourites, and the read-later list with its unread and read
 * sections. It also covers purging stored news according to the days-to-keep preference. Actions
 * go through Prueba's elegirMenu and menuContextual as a user would trigger them. Results are
 * checked both in the fragment's list and in the Noticias table, since the Favorito, LeerDespues
 * and Leido flags are only visible there. Row positions refer to the latest list after the first
 * launch, newest first.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.com.caldalia.prisma.helpers.BuscarNoticiasTask;
import ar.com.caldalia.prisma.helpers.DateHelper;
import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.ui.DetalleNoticiaActivity;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.MenuFragment;
import ar.com.caldalia.prisma.ui.NoticiasFavoritasSectionFragment;
import ar.com.caldalia.prisma.ui.NoticiasLeerDespuesSectionFragment;
import ar.com.caldalia.prisma.ui.UltimasNoticiasSectionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListasTest extends Prueba {

	/**
	 * Item id given to elegirMenu for the refresh action; Prueba.actualizar uses the same 3.
	 */
	private static final int MENU_ACTUALIZAR = 3;
	private static final String RIVER = "River gana el clásico con un gol agónico";
	private static final String CONGRESO = "El Congreso aprueba el presupuesto";
	private static final String DOLAR = "El dólar cierra en baja";
	private static final String BOCA = "Boca empata sin goles en La Bombonera";

	@Test
	public void actualizarDescargaConElSpinnerYRecargaLasUltimas() throws Exception {
		MainActivity main = iniciarApp();
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		// Moving to another tab first lets the test check that refreshing jumps back to tab 0.
		MenuFragment.getPager().setCurrentItem(1);
		agregarNoticia("Noticia de la actualización", new Date());
		CountDownLatch traba = trabarServidor();

		elegirMenu(main, MENU_ACTUALIZAR);
		assertEquals(0, MenuFragment.getPager().getCurrentItem());
		// The spinner appears once the refresh download has started and is stuck on the held
		// server.
		esperar(() -> enBarra(main, ProgressBar.class).size() == 1);
		// otra actualización mientras corre la primera no empieza otra descarga
		elegirMenu(main, MENU_ACTUALIZAR);
		// The pause gives a second download the chance to start. Still reading false with a single
		// spinner shows only the first download is running.
		Thread.sleep(200);
		assertFalse(BuscarNoticiasTask.getSincronizeState());
		assertEquals(1, enBarra(main, ProgressBar.class).size());

		traba.countDown();
		esperar(BuscarNoticiasTask::getSincronizeState);
		assertEquals(0, enBarra(main, ProgressBar.class).size());
		// The new item comes first only because the list reloaded when the released download
		// finished.
		assertEquals("Noticia de la actualización", titulos(ultimas).get(0));
		assertTrue(analytics("/ Refresh /"));
	}

	@Test
	public void favoritasSeAgreganYQuitanDesdeLosMenusContextuales() throws Exception {
		MainActivity main = iniciarApp();
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		NoticiasFavoritasSectionFragment favoritas = fragmento(main, NoticiasFavoritasSectionFragment.class);
		titulos(ultimas);

		// Position 2 is DOLAR. RIVER, added second, is then listed before it, so favourites follow
		// the newest-first order rather than the order they were added.
		menuContextual(ultimas.getlistView(), 2, "Favoritas");
		assertEquals("Noticia agregada a favoritas", ShadowToast.getTextOfLatestToast());
		assertTrue(analytics("/ MarcaFavorito /"));
		assertEquals(Arrays.asList(DOLAR), titulos(favoritas));
		menuContextual(ultimas.getlistView(), 0, "Favoritas");
		assertEquals(Arrays.asList(RIVER, DOLAR), titulos(favoritas));

		// Showing the favourites tab puts its rows on screen for the long presses below.
		MenuFragment.getPager().setCurrentItem(1);
		menuContextual(favoritas.getlistView(), 0, "Quitar de favoritas");
		assertEquals(Arrays.asList(DOLAR), titulos(favoritas));
		menuContextual(favoritas.getlistView(), 0, "Quitar de favoritas");
		assertTrue(titulos(favoritas).isEmpty());
		// After the last removal the list is empty, so the error view shows and no row keeps
		// Favorito = 1.
		assertEquals(View.VISIBLE, favoritas.getView().findViewById(R.id.txtError).getVisibility());
		assertEquals("0", consultar("SELECT count(*) FROM Noticias WHERE Favorito = 1"));
	}

	@Test
	public void leerDespuesMuestraNoLeidasPrimeroYSeMarcaLeida() throws Exception {
		MainActivity main = iniciarApp();
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		titulos(ultimas);
		// Positions 1 and 3 are CONGRESO and BOCA.
		menuContextual(ultimas.getlistView(), 1, "Leer después");
		assertEquals("Noticia agregada a leer después", ShadowToast.getTextOfLatestToast());
		menuContextual(ultimas.getlistView(), 3, "Leer después");

		MenuFragment.getPager().setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		NoticiasLeerDespuesSectionFragment leer = fragmento(main, NoticiasLeerDespuesSectionFragment.class);
		assertEquals(Arrays.asList(CONGRESO, BOCA), titulos(leer));
		// Both items are unread, so only the first row shows a header; null marks a row whose
		// header is hidden.
		assertEquals(Arrays.asList("No leídas", null), encabezados(leer.getlistView()));

		menuContextual(leer.getlistView(), 0, "Marcar como leída");
		// Marking CONGRESO read moves it below the unread BOCA, under its own Leídas header.
		assertEquals(Arrays.asList(BOCA, CONGRESO), titulos(leer));
		assertEquals(Arrays.asList("No leídas", "Leídas"), encabezados(leer.getlistView()));
		menuContextual(leer.getlistView(), 1, "Marcar como no leída");
		assertEquals(Arrays.asList(CONGRESO, BOCA), titulos(leer));

		// tocarla la abre y la marca leída
		ListView lista = leer.getlistView();
		// Clicking BOCA opens the detail screen with the Noticia as a parcelable extra and also
		// sets Leido to 1 in the table.
		lista.performItemClick(lista.getChildAt(1), 1, 1);
		Intent detalle = shadowOf(main).getNextStartedActivity();
		assertEquals(DetalleNoticiaActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(BOCA, ((Noticia) detalle.getParcelableExtra(DetalleNoticiaActivity.ARG_NOTICIA)).getTitulo());
		assertEquals("1", consultar("SELECT Leido FROM Noticias WHERE Titulo = ?", BOCA));

		// CONGRESO is still unread and therefore first, so position 0 removes it. Only its
		// LeerDespues flag drops to 0; the row itself stays stored.
		menuContextual(lista, 0, "Quitar de leer después");
		assertEquals(Arrays.asList(BOCA), titulos(leer));
		assertEquals("0", consultar("SELECT LeerDespues FROM Noticias WHERE Titulo = ?", CONGRESO));
	}

	@Test
	public void laPurgaBorraLasViejasMenosFavoritasYLeerDespues() throws Exception {
		MainActivity main = iniciarApp();
		UltimasNoticiasSectionFragment ultimas = fragmento(main, UltimasNoticiasSectionFragment.class);
		titulos(ultimas);
		// Rows 9 and 8 are Tenis and Debate, the oldest on the first page. Flagging them is what
		// keeps them through the purge below.
		menuContextual(ultimas.getlistView(), 9, "Favoritas");
		menuContextual(ultimas.getlistView(), 8, "Leer después");

		// por defecto se guardan todas, aun las viejas
		agregarNoticia("Noticia de 2020", new Date(1577880000000L));
		actualizar(main, "Noticia de 2020");
		// No days limit is set yet, so the old item is stored as well and the count goes from 13
		// to 14.
		assertEquals("14", consultar("SELECT count(*) FROM Noticias"));

		// With dias_almacenamiento set to 1, the next refresh must delete every row older than
		// DateHelper.getFechaLimite that is neither a favourite nor read-later.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dias_almacenamiento", "1").commit();
		agregarNoticia("Noticia de hoy", new Date());
		actualizar(main, "Noticia de hoy");

		assertEquals("0", consultar("SELECT count(*) FROM Noticias WHERE Favorito = 0 AND LeerDespues = 0 "
				+ "AND FechaGMT < CAST(? AS INTEGER)", String.valueOf(DateHelper.getFechaLimite())));
		assertNull(consultar("SELECT Titulo FROM Noticias WHERE Titulo = ?", "Noticia de 2020"));
		// The Balanza item is old and unflagged, so it is purged even though it only ever appeared
		// on the second page.
		assertNull(consultar("SELECT Titulo FROM Noticias WHERE Titulo = ?", "Balanza comercial con superávit"));
		assertNotNull(consultar("SELECT Titulo FROM Noticias WHERE Titulo = ?", "Tenis: la final se juega el domingo"));
		assertNotNull(consultar("SELECT Titulo FROM Noticias WHERE Titulo = ?", "Debate sobre la reforma electoral"));
		assertNotNull(consultar("SELECT Titulo FROM Noticias WHERE Titulo = ?", "Noticia de hoy"));
	}

	/**
	 * Returns each laid-out row's header text, or null where the header is hidden. Only rows
	 * currently on screen are read, so it suits short lists.
	 */
	private static List<String> encabezados(ListView lista) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> encabezados = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			TextView encabezado = (TextView) lista.getChildAt(i).findViewById(R.id.tvHeader);
			encabezados.add(encabezado.getVisibility() == View.VISIBLE ? encabezado.getText().toString() : null);
		}
		return encabezados;
	}
}
