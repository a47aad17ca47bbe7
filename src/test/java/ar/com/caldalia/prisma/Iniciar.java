/*
 * Prints what each tab of the main screen lists, after starting the app against the stub server
 * through Prueba. For every tab it prints the tab title, the number of loaded items, and each
 * item's title with its footer. Each tab is selected and the main looper idled before its fragment
 * is fetched, and titulos waits for that list to finish loading before its adapter is read.
 */
package ar.com.caldalia.prisma;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import ar.com.caldalia.prisma.helpers.NoticiaHelper;
import ar.com.caldalia.prisma.helpers.PrismaFragment;
import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.ui.MainActivity;
import ar.com.caldalia.prisma.ui.MenuFragment;

import org.junit.Test;

/**
 * El arranque del README (no es una prueba de la suite): levanta el servidor stub, abre la app
 * desde la actividad launcher del manifiesto, espera la primera descarga e imprime lo que lista
 * cada pestaña de la pantalla principal.
 */
public class Iniciar extends Prueba {

	@Test
	public void iniciar() throws Exception {
		MainActivity main = iniciarApp();
		for (int pestania = 0; pestania < MenuFragment.getAdapter().getCount(); pestania++) {
			MenuFragment.getPager().setCurrentItem(pestania);
			// Idling runs the page change posted by setCurrentItem, so the selected page's
			// fragment is in place before it is asked for.
			shadowOf(Looper.getMainLooper()).idle();
			PrismaFragment fragmento = (PrismaFragment) MenuFragment.getAdapter().getAliveItem(pestania);
			titulos(fragmento);
			ListAdapter lista = fragmento.getlistView().getAdapter();
			System.out.println("\n== " + MenuFragment.getAdapter().getPageTitle(pestania) + " (" + lista.getCount() + ")");
			for (int i = 0; i < lista.getCount(); i++) {
				Noticia noticia = (Noticia) lista.getItem(i);
				System.out.println("  " + noticia.getTitulo() + "\n      " + NoticiaHelper.getNoticiaFooter(main, noticia));
			}
		}
	}
}
