/*
 * Builds the three main pages of a swipeable pager (latest news, favourites and read-later) and
 * titles each page from string resources in upper case. Each page fragment gets this adapter as
 * its news listener, so a tap on a news item ends up in leerDetalleNoticia. The item to open is
 * passed through the static noticia field: the fragment calls setNoticia first, then
 * leerDetalleNoticia. In landscape the news shows in an existing detail fragment; otherwise a
 * detail activity is started.
 */
package ar.com.caldalia.prisma.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.helpers.FragmentsHelper;
import ar.com.caldalia.prisma.helpers.INoticiaListener;
import ar.com.caldalia.prisma.modelo.AdministradorFragments;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.util.Iterator;
import java.util.Locale;

public class MainSectionsPagerAdapter extends FragmentStatePagerAdapter implements INoticiaListener  {

	/**
	 * Indexed by the page position constants; each slot holds the latest fragment getItem built
	 * for that page and stays null until then.
	 */
	private Fragment [] listaFragmentsActivos = new Fragment[FragmentsHelper.FRAGMENTS_COUNT];
	
	/**
	 * Static, so it is shared by every adapter instance. It carries the tapped news from a page
	 * fragment to leerDetalleNoticia.
	 */
	static private Noticia noticia = null;
	
	/**
	 * Returns null for a page that getItem has not built yet.
	 */
	public Fragment getAliveItem (int position){
		return listaFragmentsActivos[position];
	}
	
	public MainSectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The pager calls this only when it needs a new fragment. Each case builds a fresh one,
		// registers this adapter as its listener and records it in listaFragmentsActivos.
		Fragment fragment = null;
		Bundle args = new Bundle();
		switch (position) {
		case FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS:
			fragment = new UltimasNoticiasSectionFragment();
			((UltimasNoticiasSectionFragment)fragment).setNoticiaListener(this);
			listaFragmentsActivos[FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS] = fragment;
			break;
		case FragmentsHelper.MAIN_FRAGMENT_FAVORITOS:
			fragment = new NoticiasFavoritasSectionFragment();
			((NoticiasFavoritasSectionFragment)fragment).setNoticiaListener(this);
			listaFragmentsActivos[FragmentsHelper.MAIN_FRAGMENT_FAVORITOS] = fragment;
			break;
		case FragmentsHelper.MAIN_FRAGMENT_LEER_DESPUES:
			fragment = new NoticiasLeerDespuesSectionFragment();
			((NoticiasLeerDespuesSectionFragment) fragment).setNoticiaListener(this);
			listaFragmentsActivos[FragmentsHelper.MAIN_FRAGMENT_LEER_DESPUES] = fragment;
			break;
		default:
			break;
		}
		
		// The Bundle is always empty; nothing reads arguments to pick the page.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return FragmentsHelper.FRAGMENTS_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		// Titles come from the shared application context rather than a context held by the
		// adapter.
		Context mCtx =Contexto.getInstance().get_Contexto(); 
		String s = null;
		switch (position) {
		case FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS:
			s = mCtx.getString(R.string.title_section1).toUpperCase(l);
			break;
		case FragmentsHelper.MAIN_FRAGMENT_FAVORITOS:
			s = mCtx.getString(R.string.title_section2).toUpperCase(l);
			break;
		case FragmentsHelper.MAIN_FRAGMENT_LEER_DESPUES:
			s = mCtx.getString(R.string.title_section3).toUpperCase(l);
			break;
		}
		// A position outside the three cases gives a null title.
		return s;
	}
	/**
	 * @return the noticia
	 */
	public static Noticia getNoticia() {
		return noticia;
	}

	/**
	 * @param oNoticia the noticia to set
	 */
	public static void setNoticia(Noticia oNoticia) {
		noticia = oNoticia;
	}
	
	@Override
	public void leerDetalleNoticia() {
		// Nothing opens until setNoticia has stored a news item.
		if (noticia != null){
			//en horizontal se muestra en el fragment de detalle; si no, se abre la activity
			for (Fragment fm : AdministradorFragments.getInstance().get_AdminFrag().getFragments()){
				if (fm != null && fm instanceof DetalleNoticiaFragment) {
				    // A detail fragment only counts in landscape. In portrait the loop runs to the
				    // end and falls through to the activity.
				    if (Contexto.getInstance().get_Contexto().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				    	((DetalleNoticiaFragment)fm).setNoticia(noticia);
				    	((DetalleNoticiaFragment)fm).mostrarDetalle();
				    	// Returning here keeps the detail activity from also opening over the
				    	// landscape pane.
				    	return;
				     }
				}
			}
			// The news travels as an intent extra, so Noticia must be storable in an Intent.
			Intent intent = new Intent(Contexto.getInstance().get_Contexto(), DetalleNoticiaActivity.class);
			intent.putExtra(DetalleNoticiaActivity.ARG_NOTICIA, noticia);
			Contexto.getInstance().get_Contexto().startActivity(intent);
		}
	}	
}
