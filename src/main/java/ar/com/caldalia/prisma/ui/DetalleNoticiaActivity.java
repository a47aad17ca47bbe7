/*
 * Shows one news item, received as a parcelable extra, inside a DetalleNoticiaFragment. On large
 * and xlarge screens in landscape it finishes at once. The action bar offers share, favorite and
 * read-later. Each toggle flips a flag on the noticia, updates the icon, persists the change
 * through BusinessNoticias and shows a toast. Leaving through up or back clears the noticia held
 * by MainSectionsPagerAdapter. The noticia must be set in onCreate before the menu is built,
 * because the icons and the share intent read it.
 */
package ar.com.caldalia.prisma.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.business.BusinessNoticias;
import ar.com.caldalia.prisma.helpers.NoticiaHelper;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.service.AnalyticsService;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class DetalleNoticiaActivity extends SherlockFragmentActivity {

	/**
	 * Extra key under which callers put the Noticia parcelable.
	 */
	public static final String ARG_NOTICIA = "Noticias A Mostrar";
	DetalleNoticiaFragment frgDetalle;

	private ShareActionProvider mShareActionProvider;

	private Noticia noticia;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// En tablets grandes en horizontal el detalle no se muestra en esta actividad
		if (Configuration.ORIENTATION_LANDSCAPE == getResources()
				.getConfiguration().orientation
				&& ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||

				(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			// The return skips the layout and fragment setup, so a finishing instance never reads
			// the intent or touches the fragment.
			finish();
			return;
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_detalle_noticia);
		frgDetalle = (DetalleNoticiaFragment) getSupportFragmentManager()
				.findFragmentById(R.id.FrgDetalle);

		// Intent quien me llama
		Intent miIntent = getIntent();
		// A missing extra leaves noticia null, and determinarImagenControl and
		// getDefaultShareIntent then dereference it.
		noticia = miIntent.getParcelableExtra(ARG_NOTICIA);
		
		frgDetalle.setNoticia(noticia);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getSupportMenuInflater().inflate(R.menu.detalle_noticia, menu);

		// get ShareActionProvider from menu & set share intent
		mShareActionProvider = (ShareActionProvider) menu.findItem(
				R.id.menu_share).getActionProvider();
		// Built once when the menu is created, so the shared subject and text reflect the noticia
		// at that moment.
		Intent sharingIntent = getDefaultShareIntent();
		if (sharingIntent != null)
			mShareActionProvider.setShareIntent(sharingIntent);

		MenuItem mFav = menu.findItem(R.id.menu_favoritos);
		mFav.setIcon(determinarImagenControl(mFav.getItemId()));

		MenuItem mLDespues = menu.findItem(R.id.menu_leerdespues);
		mLDespues.setIcon(determinarImagenControl(mLDespues.getItemId()));
		
		// Removes whatever item sits at position 3 of the inflated menu, whatever its id, so this
		// depends on the item order in R.menu.detalle_noticia.
		MenuItem mBorrar = menu.getItem(3);
		menu.removeItem(mBorrar.getItemId());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Clears the noticia held statically by MainSectionsPagerAdapter before going back
				// to MainActivity.
				MainSectionsPagerAdapter.setNoticia(null);
				Intent intent = new Intent(this, MainActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
				// Returns before setResult, so up navigation leaves the activity result unchanged.
				return true;
			case R.id.menu_favoritos:
				procesarFavorito(item);
				break;
			case R.id.menu_leerdespues:
				procesarLeerDespues(item);
				break;
			default:
				// Every id not matched above ends up here and is logged as a share event.
				AnalyticsService
						.enviarAnalytics(AnalyticsService.EVENTO_SHARE,
								AnalyticsService.EVENTO_SHARE_MSG);
				break;
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			// If persistence or analytics throws, the result is RESULT_CANCELED, but the flag on
			// noticia has already been flipped by the procesar method.
			setResult(RESULT_CANCELED);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MainSectionsPagerAdapter.setNoticia(null);
	}

	/**
	 * Chooses the drawable from the current flag on noticia, for example isFavorito true gives
	 * ic_favoritos and false gives ic_favoritos_no; an unknown id returns 0.
	 */
	private int determinarImagenControl(int id) {
		int icono = 0;
		switch (id) {

		case R.id.menu_favoritos:
			if (noticia.isFavorito()) {
				icono = R.drawable.ic_favoritos;
			} else {
				icono = R.drawable.ic_favoritos_no;
			}
			break;
		case R.id.menu_leerdespues:
			if (noticia.isLeerDespues()) {
				icono = R.drawable.ic_leer_dps;
			} else {
				icono = R.drawable.ic_leer_dps_no;
			}
			break;
		default:
			;
		}
		return icono;
	}

	private void procesarFavorito(MenuItem item) {

		// The flip comes first so the icon and the branch below both see the new state. A noticia
		// that was not a favorite becomes true, shows ic_favoritos, is saved, is logged and shows
		// msg_addnotfav.
		noticia.setFavorito(!noticia.isFavorito());
		item.setIcon(determinarImagenControl(item.getItemId()));
		if (noticia.isFavorito()) {
			BusinessNoticias.guardarNoticiaFavoritos(noticia);
			AnalyticsService.enviarAnalytics(
					AnalyticsService.EVENTO_MARCAR_FAVORITO,
					AnalyticsService.EVENTO_MARCAR_FAVORITO_MSG);
			// The toast uses the context stored in the Contexto singleton, not this activity.
			Toast.makeText(
					Contexto.getInstance().get_Contexto(),
					Contexto.getInstance().get_Contexto()
							.getString(R.string.msg_addnotfav),
					Toast.LENGTH_SHORT).show();

		} else {
			BusinessNoticias.eliminarNoticiaFavoritos(noticia);
			Toast.makeText(
					Contexto.getInstance().get_Contexto(),
					Contexto.getInstance().get_Contexto()
							.getString(R.string.msg_delnotfav),
					Toast.LENGTH_SHORT).show();

		}
	}

	private void procesarLeerDespues(MenuItem item) {
		// Same order as procesarFavorito: flip, repaint the icon, then persist and show a toast
		// for the new state; only marking sends analytics.
		noticia.setLeerDespues(!noticia.isLeerDespues());
		item.setIcon(determinarImagenControl(item.getItemId()));
		if (noticia.isLeerDespues()) {
			BusinessNoticias.marcarParaLeerDespues(noticia);
			AnalyticsService.enviarAnalytics(
					AnalyticsService.EVENTO_MARCAR_LEER_DESPUES,
					AnalyticsService.EVENTO_MARCAR_LEER_DESPUES_MSG);
			Toast.makeText(
					Contexto.getInstance().get_Contexto(),
					Contexto.getInstance().get_Contexto()
							.getString(R.string.msg_addlistlec),
					Toast.LENGTH_SHORT).show();
		} else {
			BusinessNoticias.eliminarMarcarParaLeerDespues(noticia);
			Toast.makeText(
					Contexto.getInstance().get_Contexto(),
					Contexto.getInstance().get_Contexto()
							.getString(R.string.msg_dellistlec),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plain-text ACTION_SEND whose subject is the title and whose body is built by NoticiaHelper
	 * from this activity and the noticia.
	 */
	private Intent getDefaultShareIntent() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, noticia.getTitulo());
		intent.putExtra(Intent.EXTRA_TEXT,
				NoticiaHelper.getNoticiaSharedText(this, noticia));

		return intent;
	}

}
