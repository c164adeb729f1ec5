package pt.beware.buscore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * The base of the app's screens: the dialogs they share.
 */
public class BasicActivity extends AppCompatActivity {

	private static Context context;

	private ProgressDialog processingDialog;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public void showOKDialog(String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).show();
	}

	/**
	 * Shows a waiting dialog that stays until it is changed or dismissed.
	 */
	public void showProcessingDialog(String message) {
		dismissProcessingDialog();
		processingDialog = ProgressDialog.show(this, null, message, true, false);
	}

	/**
	 * Shows a dialog with an icon in place of the spinner, closing itself after the given seconds.
	 */
	public void showProcessingDialog(String message, int iconResource, int seconds) {
		showProcessingDialog(message);
		changeProcessingDialog(iconResource, message, seconds);
	}

	/**
	 * Puts an icon and a message in the waiting dialog, which then closes after the given seconds.
	 */
	public void changeProcessingDialog(int iconResource, String message, int seconds) {
		ProgressDialog dialog = processingDialog;
		dialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, iconResource));
		dialog.setMessage(message);
		handler.postDelayed(() -> {
			if (dialog == processingDialog) {
				dismissProcessingDialog();
			}
		}, seconds * 1000L);
	}

	public void dismissProcessingDialog() {
		if (processingDialog != null && processingDialog.isShowing()) {
			processingDialog.dismiss();
		}
		processingDialog = null;
	}

	/**
	 * Replaces the waiting dialog with an error message; with finishOnClose the screen closes with it.
	 */
	public void showErrorDialog(String message, boolean finishOnClose) {
		dismissProcessingDialog();
		new AlertDialog.Builder(this).setTitle(R.string.title_error).setMessage(message).setPositiveButton(R.string.text_button_ok, (d, which) -> {
			if (finishOnClose) {
				finish();
			}
		}).show();
	}

	/**
	 * Shows a list under the app's toolbar, as the price and tracking screens do.
	 */
	protected void showList(int title, List<String> rows) {
		setContentView(R.layout.activity_list);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		findViewById(R.id.toolbar_back).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.toolbar_title)).setText(title);
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}
}
