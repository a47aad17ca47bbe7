/*
 * Shows the favourite news in a list, fed page by page by a NoticiasAdapter that fetches in the
 * background and switches the progress bar on and off. The fragment instance is retained, so the
 * same adapter outlives view recreation and is reloaded from the first page each time the view is
 * built. A tap stores the item in the pager adapter's static field and asks the listener to show
 * it. A context menu removes an item from favourites and then refreshes the read-later list.
 */
package ar.com.caldalia.prisma.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.business.BusinessNoticias;
import ar.com.caldalia.prisma.helpers.FragmentsHelper;
import ar.com.caldalia.prisma.helpers.INoticiaListener;
import ar.com.caldalia.prisma.helpers.PrismaFragment;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.util.ArrayList;

/**
 * Fragment de noticias favoritas, con progress bar.
 */
public class NoticiasFavoritasSectionFragment extends PrismaFragment{
	
	//Adapter... analogo a modelo en swing.
	private NoticiasAdapter m_adapter;
	/**
	 * Set by the pager adapter in getItem; the item click handler calls it without checking.
	 */
	private INoticiaListener listener;
	
	//menu general
	private final int ITEM_MENU_ELIMINAR_FAVORITOS = Menu.FIRST;
	/**
	 * Fragments receive context-menu selections from other fragments too. This group id lets
	 * onContextItemSelected tell its own entries apart.
	 */
	private final int UNIQUE_FRAGMENT_GROUP_ID = 123;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps m_adapter across configuration changes, which is why onCreateView can find an
		// adapter that already exists.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_favoritas,
				container, false);
		//muestro el error, si no hay items....
		TextView txt = (TextView) rootView.findViewById (R.id.txtError);
		setTxtError(txt);
		
		//obtengo la lista
		ListView listFavoritas = (ListView) rootView.findViewById (R.id.lvNoticiasFavoritas);
		setlistView(listFavoritas);
		
		//esto es para apagar y prender el progress
		ProgressBar prgNoticias = (ProgressBar) rootView.findViewById (R.id.prgNoticias);
		// NoticiasAdapter switches this bar on when a fetch starts and off when a page arrives,
		// through prenderProgress and apagarProgress.
		setPrgNoticias(prgNoticias);
		
		//saco de la lista y lo agrego al adapter
		if (m_adapter != null)
			m_adapter.buscar ("");
		else
			m_adapter = (m_adapter == null) ? new NoticiasAdapter(Contexto.getInstance().get_Contexto(), R.layout.item_noticiagenerica_der , new ArrayList<Noticia>(), FragmentsHelper.MAIN_FRAGMENT_FAVORITOS, this) : m_adapter;
		// On the first build the adapter's constructor has already started fetching page one. On
		// later builds buscar("") clears the list and fetches again.
		listFavoritas.setAdapter(m_adapter);
		registerForContextMenu(listFavoritas);
		
		listFavoritas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			      // The item must be stored before the listener runs, because leerDetalleNoticia
			      // reads only that static field.
			      MainSectionsPagerAdapter.setNoticia(m_adapter.getItem(position));
			      listener.leerDetalleNoticia();
			   }
			});
		
		return rootView;
	}
	
	/***
	 * Metodos para el menu..
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu_header_favoritos);
		menu.add(UNIQUE_FRAGMENT_GROUP_ID, ITEM_MENU_ELIMINAR_FAVORITOS, Menu.NONE, R.string.menu_item_eliminar_favoritos);
	}
	
		
	@Override
	public boolean onContextItemSelected(MenuItem item){
		boolean ok = false;
		if (item.getGroupId() == UNIQUE_FRAGMENT_GROUP_ID) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			// info.position is the row that was long-pressed.
			Noticia noticiaSeleccionada = m_adapter.getItem(info.position);
			switch (item.getItemId()) {	
			
				case ITEM_MENU_ELIMINAR_FAVORITOS:
					BusinessNoticias.eliminarNoticiaFavoritos(noticiaSeleccionada);
					m_adapter.eliminar(noticiaSeleccionada);
					// Removing the last item shows the empty-list error text.
					ocultarOmostrarErrorListaVacia();
					//actualizo la otra lista...
					MainActivity.actualizarLeerDespues();
					break;
			}
			// Returns true for any item of this group, so no other fragment handles it.
			ok = true;
		}
		return ok;
	}
	
	public void refresh (){
		// reset is buscar(""): it empties the adapter and fetches from page one with no search
		// text.
		m_adapter.reset();
	}
	
	/**
	 * @param listener a pasar...
	 */
	public void setNoticiaListener(INoticiaListener listener) {
		this.listener = listener;
	}
	
}
