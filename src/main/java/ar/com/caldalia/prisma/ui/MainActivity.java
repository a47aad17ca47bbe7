/*
 * Hosts the main news screen and receives callbacks from the fragments and from the news download
 * task. onCreate installs an uncaught-exception handler that reports to analytics. It also
 * registers this activity in Contexto and the fragment manager in AdministradorFragments, which
 * the refresh methods then search for the favorites, read-later or latest-news fragment. Refresh
 * switches the pager to latest news and starts BuscarNoticiasTask. On the UI thread, the refresh
 * item's icon is swapped for a spinner and back. On each resume after the first, the favorites and
 * read-later lists are refreshed and the search view is collapsed.
 */
package ar.com.caldalia.prisma.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.helpers.BuscarNoticiasTask;
import ar.com.caldalia.prisma.helpers.DateHelper;
import ar.com.caldalia.prisma.helpers.FragmentsHelper;
import ar.com.caldalia.prisma.helpers.IComunicacionBusquedaNoticias;
import ar.com.caldalia.prisma.helpers.IMainActivityFragmentCommunication;
import ar.com.caldalia.prisma.modelo.AdministradorFragments;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.service.AnalyticsService;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

public class MainActivity extends SherlockFragmentActivity implements
		IMainActivityFragmentCommunication, IComunicacionBusquedaNoticias {

	private final int ITEM_MENU_BUSCAR = 1;
	private final int ITEM_MENU_SETTINGS = 2;
	private final int ITEM_MENU_REFRESH = 3;
	private final int ITEM_MENU_ACERCA = 4;

	/**
	 * Static, so they point to the items of the most recently built menu, even across activity
	 * instances.
	 */
	private static MenuItem menuActualizar;
	private static MenuItem menuBuscar;
	/**
	 * False on an instance's first onResume, so the list refresh is skipped then and runs on every
	 * later resume.
	 */
	private boolean refrescar;
	/**
	 * The process-wide handler in place before this class installs its own, read once so that
	 * the handler installed on every onCreate hands each error on to it, not to an earlier copy.
	 */
	private static Thread.UncaughtExceptionHandler manejadorAnterior = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ACA SE MANEJAN LAS EXCEPCIONES

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Installed on every onCreate and replaces the process-wide default. It reports the
			// error to analytics, then hands the throwable on to the handler that was there before.
			@Override
			public void uncaughtException(Thread th, final Throwable ex) {
				// DateHelper turns the throwable into the text sent as the error event.
				String error = DateHelper.getErrorForGoogleAnalytics(ex);
				AnalyticsService.enviarAnalytics(AnalyticsService.EVENTO_ERROR,
						error);
				if (manejadorAnterior != null)
					manejadorAnterior.uncaughtException(th, ex);
			}
		});

		// Other code reads this stored activity through Contexto, for example prender's inflater
		// and DetalleNoticiaActivity's toasts.
		Contexto.getInstance().set_Contexto(this);
		setContentView(R.layout.activity_main);

		// Obtengo el Administrador de todos los Fragments
		AdministradorFragments.getInstance().set_AdminFrag(
				getSupportFragmentManager());

		// leerDetalleNoticia runs only when MenuFragment already holds an adapter.
		if (MenuFragment.getAdapter() != null) {
			MenuFragment.getAdapter().leerDetalleNoticia();
		}

	}

	@Override
	public void actualizarFragmentFavoritos() {
		actualizarFavoritos();
	}

	/**
	 * Static so it can be called without an instance. It stops at the first favorites fragment
	 * found, and null entries in the manager's list are skipped.
	 */
	public static void actualizarFavoritos() {
		for (Fragment fm : AdministradorFragments.getInstance()
				.get_AdminFrag().getFragments()) {
			if (fm != null) {
				if (fm instanceof NoticiasFavoritasSectionFragment) {
					((NoticiasFavoritasSectionFragment) fm).refresh();
					break;
				}
			}
		}
	}

	@Override
	public void actualizarFragmentLeerDespues() {
		actualizarLeerDespues();
	}

	public static void actualizarLeerDespues() {
		for (Fragment fm : AdministradorFragments.getInstance()
				.get_AdminFrag().getFragments()) {
			if (fm != null) {
				if (fm instanceof NoticiasLeerDespuesSectionFragment) {
					((NoticiasLeerDespuesSectionFragment) fm).refresh();
					break;
				}
			}
		}
	}

	@Override
	public void actualizarFragmentUltimasNoticias() {
		// Same search as actualizarFavoritos, here for the latest-news fragment.
		for (Fragment fm : AdministradorFragments.getInstance()
				.get_AdminFrag().getFragments()) {
			if (fm != null) {
				if (fm instanceof UltimasNoticiasSectionFragment) {
					((UltimasNoticiasSectionFragment) fm).refresh();
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getSupportMenuInflater().inflate(R.menu.searchview_in_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		// Kept so onResume can collapse the search view.
		menuBuscar = menu.findItem(R.id.search);

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		menu.add(Menu.FIRST,
						ITEM_MENU_SETTINGS,
						Menu.FIRST,
						getResources()
								.getString(R.string.action_settings))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// add, groupId - Grupo Menu,
		// itemId - Menu OPCION,
		// order - orden ,
		// title - Nombre
		MenuItem item = menu.add(Menu.FIRST, ITEM_MENU_REFRESH, 2,
				R.string.menu_actualizar);

		item.setIcon(R.drawable.ic_refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Kept so prender and apagar can swap its action view.
		menuActualizar = menu.findItem(ITEM_MENU_REFRESH);

		menu.add(Menu.FIRST, ITEM_MENU_ACERCA, 2,
				R.string.acerca_de);

		// When BuscarNoticiasTask.getSincronizeState() is false, the spinner replaces the refresh
		// icon as soon as the menu is built.
		if (!BuscarNoticiasTask.getSincronizeState()) {
			prenderAnimacionActualizar();
		}

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case ITEM_MENU_SETTINGS:
			AnalyticsService.enviarAnalytics(AnalyticsService.EVENTO_AJUSTES,
					AnalyticsService.EVENTO_AJUSTES_MSG);

			intent = new Intent(Contexto.getInstance().get_Contexto(),
					ConfiguracionPrisma.class);

			startActivity(intent);

			break;

		case ITEM_MENU_REFRESH:
			actualizar();
			break;

		case ITEM_MENU_ACERCA:
			intent = new Intent(Contexto.getInstance().get_Contexto(),
					AcercaDeActivity.class);

			startActivity(intent);
			break;

		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void actualizar() {
		AnalyticsService.enviarAnalytics(AnalyticsService.EVENTO_REFRESH,
				AnalyticsService.EVENTO_REFRESH_MSG);

		// Switches the pager before the download starts, so the page that
		// descargaNoticiasFinalizada refreshes is the one on screen.
		mostrarFragmentUltimasNoticias();

		BuscarNoticiasTask.buscarNoticias();
	}
	
	private void mostrarFragmentUltimasNoticias()
	{
		int paginaActual = MenuFragment.getPager().getCurrentItem();
		
		// setCurrentItem is called only when the pager is not already on the latest-news page.
		if (paginaActual != FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS) {
			MenuFragment.getPager().setCurrentItem(FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS);
		}
	}

	@Override
	public void actualizarProgreso(int actual, int total) {

	}

	// Cuando la descarga de noticias termina con resultado 0 se actualiza
	// el fragment de ultimas noticias en el hilo de la UI
	@Override
	public void descargaNoticiasFinalizada(int resultado) {
		// Only result 0 refreshes the list. The callback may arrive off the main thread, so the
		// refresh is posted to the UI thread in that case.
		if (resultado == 0) {
			
			if (Looper.myLooper() == Looper.getMainLooper()) {
				actualizarFragmentUltimasNoticias();
			}else {
			
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						MainActivity.this.actualizarFragmentUltimasNoticias();							
					}
				});
			}
			
		}
	}

	public void prenderAnimacionActualizar()
	{
		// Menu action views may only change on the UI thread, so calls from other threads are
		// posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			prender();
		}else {

			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.this.prender();							
				}
			});
		}
	}
	
	private void prender()
	{
		View abprogress = null;
		
		LayoutInflater inflater = (LayoutInflater) Contexto.getInstance()
				.get_Contexto()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// Below API 11 a separate progress layout is inflated.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			abprogress = inflater.inflate(
					R.layout.under_api_11_layout_progress, null);
		} else {
			abprogress = inflater.inflate(
					R.layout.action_bar_indeterminate_progress, null);
		}

		// Before the menu exists menuActualizar is null and nothing is shown.
		if (menuActualizar != null) {
			menuActualizar.setActionView(abprogress);
		}}
	
	public void apagarAnimacionActualizar()
	{	
	
		
		if (Looper.myLooper() == Looper.getMainLooper()) {
			apagar();
		}else {

			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.this.apagar(); 	
				}
			});
		}
	}
	
	private void apagar()
	{
		if (menuActualizar != null) {
			// A null action view brings back the plain refresh icon.
			menuActualizar.setActionView(null);
		}
	}
		

	@Override
	protected void onStart() {
		super.onStart();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		if (refrescar) {
			actualizarAdapteres();
			if (menuBuscar != null) {
				// Collapses a search left open before the activity went to the background.
				menuBuscar.collapseActionView();
			}
		}
		
		refrescar = true;

	}

	private void actualizarAdapteres() {
		actualizarFragmentFavoritos();
		actualizarFragmentLeerDespues();
	}

}
