/*
 * Activity that only inflates the configuration layout and holds no logic of its own.
 */
package ar.com.caldalia.prisma.ui;

import android.os.Bundle;

import ar.com.caldalia.prisma.R;

import com.actionbarsherlock.app.SherlockActivity;

public class Configuracion extends SherlockActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_configuracion);
	}

}
