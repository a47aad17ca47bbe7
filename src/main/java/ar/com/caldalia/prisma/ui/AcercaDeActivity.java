/*
 * Shows an about screen whose action bar always displays two actions: send an email and place a
 * phone call. The message text, subject, recipient and phone number all come from string
 * resources. The up button goes back to MainActivity. An exception thrown while starting any of
 * these intents is caught and printed, so the handler still reports the item as consumed.
 */
package ar.com.caldalia.prisma.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ar.com.caldalia.prisma.R;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class AcercaDeActivity extends SherlockActivity {

	/**
	 * Menu item ids for the two actions; onOptionsItemSelected compares the selected id against
	 * them.
	 */
	private final int CALL_ID = 111;
	private final int EMAIL_ID = 222;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_acerca_de);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem enviar = menu.add(1, EMAIL_ID, 1,
				R.string.acerca_de_enviar_email);
		enviar.setIcon(R.drawable.ic_new_email);
		enviar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem llamar = menu.add(2, CALL_ID, 2, R.string.llamar);
		llamar.setIcon(R.drawable.ic_call);
		llamar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP closes the activities above an existing MainActivity in the task
				// instead of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case EMAIL_ID:
				Intent emailIntent= new Intent(Intent.ACTION_VIEW);
				String asunto =  getResources().getString(R.string.acerca_de_enviar_email_asunto); 
				String body = getResources().getString(R.string.acerca_de_enviar_email_mensaje); 
				String mail = getResources().getString(R.string.acerca_de_enviar_email_caldalia); 
				// The subject, body and recipient go into query parameters of a mailto URI with no
				// address before the question mark.
				Uri data = Uri.parse("mailto:?subject=" + asunto + "&body=" + body + "&to=" + mail);
				emailIntent.setData(data);
				startActivity(emailIntent);					
				break;
			case CALL_ID:
				String telefono = "tel:"
						+ getResources().getString(R.string.telefono_caldalia);
				// ACTION_CALL dials directly instead of opening the dialer, so without call
				// permission startActivity throws and the catch below absorbs it.
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse(telefono));
				startActivity(callIntent);
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Returns true for every item, including unknown ids and items whose intent failed to
		// start.
		return true;
	}
}
