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
 * Fragment de noticias para leer despues, con progress bar.
 */
public class NoticiasLeerDespuesSectionFragment extends PrismaFragment {
	
	//Adapter... analogo a modelo en swing.
	private NoticiasAdapter m_adapter;
	private INoticiaListener listener;
	
	//menu 
	private final int UNIQUE_FRAGMENT_GROUP_ID = 987;
	
	/**
	 * These ids overlap with the favorites menu, so the group check in onContextItemSelected is
	 * what separates them.
	 */
	private final int ITEM_MENU_ELIMINAR_LEERDESPUES = Menu.FIRST;
	private final int ITEM_MENU_MARCAR_COMO_LEIDO = Menu.FIRST+1;
	private final int ITEM_MENU_MARCAR_COMO_NO_LEIDO = Menu.FIRST+2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps m_adapter across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_leer,
				container, false);

		//muestro el error, si no hay items....
		TextView txt = (TextView) rootView.findViewById (R.id.txtError);
		setTxtError(txt);
		
		//obtengo la lista
		ListView listLeerDespues = (ListView) rootView.findViewById (R.id.lvNoticiasLeerDespues);
		setlistView(listLeerDespues);
		
		//esto es para apagar y prender el progress
		ProgressBar prgNoticias = (ProgressBar) rootView.findViewById (R.id.prgNoticias);
		setPrgNoticias(prgNoticias);
		
		
		//saco de la lista y lo agrego al adapter
		if (m_adapter != null)
			m_adapter.buscar ("");
		else
			m_adapter = (m_adapter == null) ? new NoticiasAdapter(Contexto.getInstance().get_Contexto(), R.layout.item_noticiagenerica_der , new ArrayList<Noticia>(), FragmentsHelper.MAIN_FRAGMENT_LEER_DESPUES, this) : m_adapter;
		// Type 2 makes the adapter draw the read/unread headers for this list.
		listLeerDespues.setAdapter(m_adapter);
		registerForContextMenu(listLeerDespues);
		
		listLeerDespues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			      // The item is stored before the listener reads it. It is marked read only after
			      // the detail is requested.
			      MainSectionsPagerAdapter.setNoticia(m_adapter.getItem(position));
			      //muestro la vista nueva
			      listener.leerDetalleNoticia();
			      //marco la noticia seleccionada como leida
			      BusinessNoticias.marcarNoticiaComoLeida(m_adapter.getItem(position));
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
		// The cast relies on the menu being registered only for the ListView, so position indexes
		// m_adapter.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		Noticia noticiaSeleccionada = m_adapter.getItem(info.position);
		menu.setHeaderTitle(R.string.menu_header_leer_despues);
		menu.add (UNIQUE_FRAGMENT_GROUP_ID, ITEM_MENU_ELIMINAR_LEERDESPUES, Menu.NONE, R.string.menu_item_eliminar_leer_despues);
		// Only the opposite of the current read state is offered.
		if (noticiaSeleccionada.isLeido())
			menu.add(UNIQUE_FRAGMENT_GROUP_ID, ITEM_MENU_MARCAR_COMO_NO_LEIDO, Menu.NONE, R.string.menu_item_eliminar_marcar_como_no_leido);
		else
			menu.add(UNIQUE_FRAGMENT_GROUP_ID, ITEM_MENU_MARCAR_COMO_LEIDO, Menu.NONE, R.string.menu_item_eliminar_marcar_como_leido);
	}
	
		
	@Override
	public boolean onContextItemSelected(MenuItem item){
		boolean ok = false;
		//solo aplica a los items de este fragmento
		if (item.getGroupId() == UNIQUE_FRAGMENT_GROUP_ID) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

			Noticia noticiaSeleccionada = m_adapter.getItem(info.position);
			switch (item.getItemId()) {		
				case ITEM_MENU_ELIMINAR_LEERDESPUES:
					BusinessNoticias.eliminarMarcarParaLeerDespues(noticiaSeleccionada);
					m_adapter.eliminar(noticiaSeleccionada);
					ocultarOmostrarErrorListaVacia();
					//actualizo la otra lista.
					MainActivity.actualizarFavoritos();
					break;
				case ITEM_MENU_MARCAR_COMO_LEIDO: //cambio el estado de leido.. con esto se actualiza el adapter..
					BusinessNoticias.marcarNoticiaComoLeida(noticiaSeleccionada);
					// A change in read state moves headers, so the list is reloaded instead of
					// redrawn.
					refreshAndRestorePosition ();
					break;
				case ITEM_MENU_MARCAR_COMO_NO_LEIDO: //cambio el estado de leido.. con esto se actualiza el adapter..
					BusinessNoticias.marcarNoticiaComoNoLeida(noticiaSeleccionada);
					refreshAndRestorePosition ();
					break;
			}
			ok = true;
		}
		return ok;	
	}
	
	public void refresh (){
		m_adapter.reset();
	}
	
	
	/**
	 * Saves the first visible index and its pixel offset, reloads, and scrolls back. For example,
	 * index 5 with top -12 puts row 5 twelve pixels above the list top.
	 */
	private void refreshAndRestorePosition (){
		//guardo el primero visible (considerando posicion y top)
		ListView listLeerDespues = (ListView) getView().findViewById (R.id.lvNoticiasLeerDespues);
		int idx = listLeerDespues.getFirstVisiblePosition();
		//los hijos del ListView se indexan desde el primero visible
		View vfirst = listLeerDespues.getChildAt(0);
		int pos = 0;
		// An empty list has no child, so the offset stays 0.
		if (vfirst != null)
			pos = vfirst.getTop();
		//la actualizo..
		refresh();
		//	Y luego configura el select from top para el primer elemento..
		listLeerDespues.setSelectionFromTop (idx, pos);
		
	}
		
	/**
	 * @param listener a pasar...
	 */
	public void setNoticiaListener(INoticiaListener listener) {
		this.listener = listener;
	}
}
