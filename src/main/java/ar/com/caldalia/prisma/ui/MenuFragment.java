/*
 * Main screen body with two modes. Normally it hosts a ViewPager with MainSectionsPagerAdapter.
 * For an ACTION_SEARCH Intent it hides the pager, schedules a ResultadosFragment into
 * frmResultados, and passes the query from the Intent to that fragment in onStart. The pager and
 * adapter are static so other classes can reach the latest ones through the getters.
 */
package ar.com.caldalia.prisma.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.com.caldalia.prisma.R;

/**
 * Las pestañas de la pantalla principal: un ViewPager con MainSectionsPagerAdapter sobre el
 * FragmentManager de la actividad. Si la actividad se abrió con una búsqueda, en lugar de las
 * pestañas muestra sus resultados.
 */
public class MenuFragment extends Fragment {

	/**
	 * Each onCreateView replaces both static fields, so they always refer to the most recently
	 * created menu.
	 */
	private static MainSectionsPagerAdapter adapter;
	private static ViewPager pager;
	private ResultadosFragment resultados;

	public static MainSectionsPagerAdapter getAdapter() {
		return adapter;
	}

	public static ViewPager getPager() {
		return pager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// The adapter is built in both modes, but only tabs mode attaches it to the pager.
		adapter = new MainSectionsPagerAdapter(getFragmentManager());

		if (Intent.ACTION_SEARCH.equals(getActivity().getIntent().getAction())) {
			pager.setVisibility(View.GONE);
			resultados = new ResultadosFragment();
			// The replace is only scheduled here, and the query reaches the fragment later in
			// onStart.
			getFragmentManager().beginTransaction().replace(R.id.frmResultados, resultados).commit();
		} else {
			pager.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		// onStart runs each time the screen returns, so the same query is searched again each
		// time.
		super.onStart();
		// Para entonces la transacción de onCreateView ya creó la vista de los resultados.
		if (resultados != null)
			resultados.buscar(getActivity().getIntent().getStringExtra(SearchManager.QUERY));
	}

}
