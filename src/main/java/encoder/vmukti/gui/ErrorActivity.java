/*
 * Shows an error dialog whose OK button closes it, and keeps the live instance in the static act
 * field, which is set on create and cleared on stop, on destroy or on click.
 */
package encoder.vmukti.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belremex.R;

public class ErrorActivity extends Activity implements View.OnClickListener

{

	public static final String SHOW = "show";

	public static Activity act = null;

	@Override

	protected void onCreate(Bundle bundle)

	{

		super.onCreate(bundle);

		setContentView(R.layout.dialog_error);

		act = this;

		((Button) findViewById(R.id.buttonOk)).setOnClickListener(this);

	}

	@Override
	protected void onStop() {

		super.onStop();

		act = null;

		// Finishing here closes the dialog as soon as it leaves the foreground, so it does not
		// come back when the user returns.
		finish();

	}

	protected void onDestroy() {

		act = null;

		super.onDestroy();

	}

	public void onClick(View view) {

		finish();

		act = null;

	}

}
