/*
 * Shows the latest news as a list: onCreateView inflates the layout, hands the error text, list
 * and progress bar to the PrismaFragment base, and binds a NoticiasAdapter that starts empty. A
 * tap stores the chosen Noticia in MainSectionsPagerAdapter and asks the INoticiaListener given
 * through setNoticiaListener to show its detail, so that listener must be set before the user can
 * tap. A long press offers the favourites and read-later menu, and each action also sends an
 * analytics event. refresh resets the adapter and depends on onCreateView having run.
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
import ar.com.caldalia.prisma.helpers.INoticiaListener;
import ar.com.caldalia.prisma.helpers.PrismaFragment;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.service.AnalyticsService;

import java.util.ArrayList;

public class UltimasNoticiasSectionFragment extends PrismaFragment {
	
	/**
	 * Created once in onCreateView and kept with the retained instance, so loaded news survive a
	 * rebuild of the views.
	 */
	private NoticiasAdapter m_adapter; 
	
    private final int ITEM_MENU_FAVORITOS = Menu.FIRST;
    private final int ITEM_MENU_DESPUES = Menu.FIRST + 1;
	private final int UNIQUE_FRAGMENT_GROUP_ID = 345;
	private final int ACTIVIDAD_DETALLE = 1;

	/**
	 * Receives detail requests on item taps; stays null until setNoticiaListener is called.
	 */
	private INoticiaListener listener;
	
	public UltimasNoticiasSectionFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps m_adapter across configuration changes such as rotation,
		// while the views are inflated again.
		this.setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_ultimas, container, false);
		
		TextView txt = (TextView) rootView.findViewById(R.id.txtError);
		setTxtError(txt);
		
		ListView listUltimasNoticias = (ListView) rootView.findViewById(R.id.lvUltimasNoticias);
		setlistView(listUltimasNoticias);
		
		ProgressBar prgNoticias = (ProgressBar) rootView.findViewById(R.id.prgNoticias);
		setPrgNoticias(prgNoticias);
		
        // Builds an adapter only the first time; later view creations reattach the same adapter
        // and its items to the new ListView.
        m_adapter = (m_adapter == null) ? new NoticiasAdapter(Contexto.getInstance().get_Contexto()
        													 , R.layout.item_noticiagenerica_der
        													 , new ArrayList<Noticia>()
        													 , FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS
        													 , this) : m_adapter; 

        listUltimasNoticias.setAdapter(m_adapter);
        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(listUltimasNoticias);
        listUltimasNoticias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selected item is stored in MainSectionsPagerAdapter before the listener is
				// called, so it is already set when leerDetalleNoticia runs.
				MainSectionsPagerAdapter.setNoticia(m_adapter.getItem(position));
				listener.leerDetalleNoticia();
			}
		});
        
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
			// info.position is the long-pressed row, used directly as an index into the adapter.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Noticia noticiaSeleccionada = m_adapter.getItem(info.position);
			switch (item.getItemId()) {
				case ITEM_MENU_FAVORITOS:
					BusinessNoticias.guardarNoticiaFavoritos( noticiaSeleccionada);
					// The host activity must implement IMainActivityFragmentCommunication or this
					// cast throws; it is told to refresh its favourites screen after the save.
					IMainActivityFragmentCommunication main = (IMainActivityFragmentCommunication)getActivity();
					main.actualizarFragmentFavoritos();
					// Sent after the save and the favourites refresh, so the event is only
					// reported if those calls did not throw.
					AnalyticsService.enviarAnalytics(AnalyticsService.EVENTO_MARCAR_FAVORITO
							, AnalyticsService.EVENTO_MARCAR_FAVORITO_MSG);
					Toast.makeText(getActivity(), R.string.msg_addnotfav, Toast.LENGTH_SHORT).show();
					return true;
				case ITEM_MENU_DESPUES:
					BusinessNoticias.marcarParaLeerDespues(noticiaSeleccionada);
					AnalyticsService.enviarAnalytics(AnalyticsService.EVENTO_MARCAR_LEER_DESPUES
							, AnalyticsService.EVENTO_MARCAR_LEER_DESPUES_MSG);
					Toast.makeText(getActivity(), R.string.msg_addlistlec, Toast.LENGTH_SHORT).show();
					return true;
			}
			// Unknown item ids within this group are still reported as consumed.
			return true;
		}
		return false;
	}
    
    /**
     * m_adapter is null until onCreateView runs, so calling this earlier throws a
     * NullPointerException.
     */
    public void refresh(){
    	m_adapter.reset();
    }

	/**
	 * Must be called before any list item is tapped, since onItemClick calls the listener without
	 * a null check.
	 */
	public void setNoticiaListener(INoticiaListener listener) {
		this.listener = listener;
	}

 }
