/*
 * Shows search results as a list of news items: onCreateView inflates the layout, hands the list,
 * error text and progress bar to the PrismaFragment base, and binds a NoticiasAdapter that starts
 * empty. buscar passes the search string on to that adapter, so it needs onCreateView to have run
 * first. A tap opens DetalleNoticiaActivity with the tapped Noticia as an extra. A long press
 * offers a context menu that saves the item to favourites or marks it to read later through
 * BusinessNoticias.
 */
package ar.com.caldalia.prisma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.business.BusinessNoticias;
import ar.com.caldalia.prisma.helpers.FragmentsHelper;
import ar.com.caldalia.prisma.helpers.IMainActivityFragmentCommunication;
import ar.com.caldalia.prisma.helpers.PrismaFragment;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.util.ArrayList;

public class ResultadosFragment extends PrismaFragment {

	/**
	 * Created once in onCreateView and reused afterwards; because the fragment instance is
	 * retained, the adapter outlives the views it is attached to.
	 */
	private NoticiasAdapter m_adapter; 
	private TextView txtResultado;
	
    /**
     * Context menu item ids starting at Menu.FIRST; onContextItemSelected switches on these same
     * values.
     */
    private final int ITEM_MENU_FAVORITOS = Menu.FIRST;
    private final int ITEM_MENU_DESPUES = Menu.FIRST + 1;
	private final int UNIQUE_FRAGMENT_GROUP_ID = 345;

	public ResultadosFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps m_adapter and its loaded results across configuration
		// changes such as rotation, while the views themselves are rebuilt.
		this.setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_resultado, container, false);
		
		//Poblar listView de UltimasNoticias
		ListView listUltimasNoticias = (ListView) rootView.findViewById(R.id.lvUltimasNoticias);
		setlistView(listUltimasNoticias);

		txtResultado = (TextView) rootView.findViewById(R.id.txtErrorBusqueda);
		setTxtError(txtResultado);

		ProgressBar prg = (ProgressBar) rootView.findViewById(R.id.prgNoticias);
		setPrgNoticias(prg);
		
        // Builds an adapter only the first time; on later view creations, such as after a
        // rotation, the existing adapter and its items are reattached to the new ListView.
        m_adapter = (m_adapter == null) ? new NoticiasAdapter(Contexto.getInstance().get_Contexto()
        													 , R.layout.item_noticiagenerica_der
        													 , new ArrayList<Noticia>()
        													 , FragmentsHelper.MAIN_LISTADO_RESULTADOS
        													 , false
        													 , this) : m_adapter; 

        listUltimasNoticias.setAdapter(m_adapter);
        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(listUltimasNoticias);
        listUltimasNoticias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DetalleNoticiaActivity.class);
				Noticia noticia = m_adapter.getItem(position);
	    		intent.putExtra(DetalleNoticiaActivity.ARG_NOTICIA, noticia);
	    		startActivity(intent);
			}
		});
        
		return rootView;
	}
	

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu_header_agregar);
        menu.add(UNIQUE_FRAGMENT_GROUP_ID, ITEM_MENU_FAVORITOS, Menu.NONE, R.string.menu_item_agregar_favoritos);
    	menu.add(UNIQUE_FRAGMENT_GROUP_ID, ITEM_MENU_DESPUES, Menu.NONE, R.string.menu_item_agregar_leer_despues);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only items from this group are handled; anything else returns false so the framework
		// keeps offering the selection to other handlers.
		if (item.getGroupId() == UNIQUE_FRAGMENT_GROUP_ID){
			// info.position is the row that was long-pressed, used directly as an index into the
			// adapter.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Noticia noticiaSeleccionada = m_adapter.getItem(info.position);
			switch (item.getItemId()) {
				case ITEM_MENU_FAVORITOS:
					BusinessNoticias.guardarNoticiaFavoritos( noticiaSeleccionada);
					// The host activity must implement IMainActivityFragmentCommunication or this
					// cast throws; it is told to refresh its favourites screen after the save.
					IMainActivityFragmentCommunication main = (IMainActivityFragmentCommunication)getActivity();
					main.actualizarFragmentFavoritos();
					Toast.makeText(getActivity(), R.string.msg_addnotfav, Toast.LENGTH_SHORT).show();
					return true;
				case ITEM_MENU_DESPUES:
					BusinessNoticias.marcarParaLeerDespues(noticiaSeleccionada);
					Toast.makeText(getActivity(), R.string.msg_addlistlec, Toast.LENGTH_SHORT).show();
					return true;
			}
			// Unknown item ids within this group are still reported as consumed.
			return true;
		}
		return false;
	}
    
    /**
     * Delegates the search to the adapter; calling this before onCreateView has created m_adapter
     * throws a NullPointerException.
     */
    public void buscar(String cadenaBusqueda){
    	m_adapter.buscar(cadenaBusqueda);
    }

 }
