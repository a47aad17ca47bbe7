/*
 * Base fragment that holds a progress bar, a list and an optional error text, all handed in
 * through setters, and switches between a loading state and a list state. prenderProgress shows
 * only the bar. apagarProgress shows the list and then shows the error text only if the list's
 * adapter is empty. The bar and list must be set before either switch is called; the error text
 * may stay unset.
 */
package ar.com.caldalia.prisma.helpers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PrismaFragment extends Fragment{
	
	private ProgressBar prgNoticias;
	private ListView listView;
	private TextView txt;
	
	public ProgressBar getPrgNoticias() {
		return prgNoticias;
	}

	public void setPrgNoticias(ProgressBar prgNoticias) {
		this.prgNoticias = prgNoticias;
	}

	public ListView getlistView() {
		return listView;
	}

	public void setlistView(ListView listView) {
		this.listView = listView;
	}
	
	public void setTxtError(TextView txt){
		this.txt = txt;
	}
	
	public void prenderProgress(){
		prgNoticias.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		if(txt != null)
			txt.setVisibility(View.GONE);
	}
	
	public void apagarProgress(){
		prgNoticias.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		ocultarOmostrarErrorListaVacia();
	}
	
	public void ocultarOmostrarErrorListaVacia(){
		// The list must already have an adapter. A count of 0 shows the error text, and any other
		// count hides it.
		if(getlistView().getAdapter().getCount() <= 0){
			if(txt != null)
				txt.setVisibility(View.VISIBLE);
		}else if(txt != null){
			txt.setVisibility(View.GONE);
		}
	}
	
}
