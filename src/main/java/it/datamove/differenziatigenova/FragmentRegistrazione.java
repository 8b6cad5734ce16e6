/*
 * Registration screen where the user enters name, surname, email and phone, picks comune and
 * street, and verifies the phone with an SMS pin. Each action button first calls saveProfile,
 * which writes the form to the package-name based preferences file, resets the validated flag if
 * the phone changed, sends the profile to the server, then reloads the fields and redraws.
 * Verification takes two steps: askPhoneValidation requests the SMS, and enterPin exchanges the
 * pin for a token, which is stored with validated_4 set to true. The booking screen reads these
 * same keys. The host activity must implement RegistrazioneListener for the comune, street and
 * save callbacks.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;

public class FragmentRegistrazione extends Fragment implements View.OnClickListener
{
    private static final String TAG="FragmentRegistrazione";
 
	private EditText mEditNome;
	private EditText mEditCognome;
	private EditText mEditEmail;
	private EditText mEditPhone;
	
	private String mNome;
	private String mCognome;
	private String mEmail;
	private String mPhone;
	
	/**
	 * Ids use -1 to mean that nothing is chosen.
	 */
	private int mIDCliente;
	private int mIDVia;
	
	/**
	 * Mirrors validated_4; together with a non-empty phone, it decides whether the verification
	 * controls are shown.
	 */
	private boolean mValidated;
	
	private AlertDialog mProgressDialog;
	
	public static Fragment newInstance()
	{
		FragmentRegistrazione fragment = new FragmentRegistrazione();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		loadProfile();
		
		// The privacy notice appears each time the fragment is created, and again from the info
		// menu item.
		showPrivacyDisclaimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ return( inflater.inflate(R.layout.fragment_registrazione, container, false) ); }

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mEditNome = (EditText)view.findViewById(R.id.editNome);
		mEditCognome = (EditText)view.findViewById(R.id.editCognome);
		mEditEmail = (EditText)view.findViewById(R.id.editEmail);
		mEditPhone = (EditText)view.findViewById(R.id.editPhone);
		
		// The fields start from the values that loadProfile read in onCreate.
		mEditNome.setText(mNome);
		mEditCognome.setText(mCognome);
		mEditEmail.setText(mEmail);
		mEditPhone.setText(mPhone);
	}
	
	public void onResume()
	{
		super.onResume();
		updateGUI(getView());
	}
	
	public void updateCliente(int id)
	{ 
		mIDCliente = id; 
	}
	
	/**
	 * Resolves ids to names the same way as the booking screen: a failed comune lookup resets both
	 * ids to -1 and shows "-". Listeners are set here rather than in onViewCreated, so they are
	 * reattached on every call. Callers pass getView(), so the view must already exist.
	 */
	private void updateGUI(View view)
	{
		String nomeCliente = "-";
		String nomeVia="-";
		
		try
		{ nomeCliente = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale(); }
		catch (Exception e) { mIDCliente=-1; mIDVia=-1; }
		((TextView)view.findViewById(R.id.comune)).setText(nomeCliente);
		
		try
		{ nomeVia = DataManager.getInstance().readVia(getActivity(), mIDVia).getNome(); }
		catch (Exception e) { mIDVia=-1; }
		((TextView)view.findViewById(R.id.via)).setText(nomeVia);

		view.findViewById(R.id.buttonEditComune).setOnClickListener(this);
		view.findViewById(R.id.buttonEditVia).setOnClickListener(this);
		view.findViewById(R.id.buttonVerify).setOnClickListener(this);
		view.findViewById(R.id.buttonPin).setOnClickListener(this);
		// the verification controls are shown only for an entered, not yet verified number
		view.findViewById(R.id.containerVerify).setVisibility(mValidated == false && mPhone!=null && mPhone.isEmpty() == false? View.VISIBLE : View.GONE);
		
		int color = getResources().getColor(R.color.actionbarColorRegistrazione);
		
		view.findViewById(R.id.panelButton).setBackgroundColor(color);
		view.findViewById(R.id.panelButton).setOnClickListener(this);
		((TextView)view.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText("Salva profilo");
	}
	
	public void updateVia(int id)
	{ 
		mIDVia = id;
	}
	
	public void onClick(View view)
	{
		switch( view.getId() )
		{
		case R.id.buttonEditComune:
		{
			((RegistrazioneListener)getActivity()).changeCliente();
		}
		break;
		
		case R.id.buttonEditVia:
		{ if( mIDCliente != -1 ) ((RegistrazioneListener)getActivity()).changeVia(mIDCliente); }
		break;

		// Saving first puts the typed number into phone_4, which askPhoneValidation and enterPin
		// read instead of the field.
		case R.id.buttonVerify:
		{ 
			saveProfile();
			askPhoneValidation(); 
		}
		break;

		case R.id.buttonPin:
		{
			saveProfile();
			enterPin();
		}
		break;
		
		case R.id.panelButton:
		{
			// The confirmation dialog is shown before the host activity's save callback runs.
			saveProfile();
			showDialog("Registrazione", "Profilo salvato con successo");
			((RegistrazioneListener)getActivity()).save();
		}
		break;
		}
	}
	
	/**
	 * Writes the trimmed text fields and the current ids, then stores the phone with every space
	 * removed.
	 */
	private void saveProfile()
	{
		Context context = getActivity();
		PreferencesManager.writeString(context, context.getPackageName()+"_profile", "name_4", String.valueOf(mEditNome.getText()).trim());
		PreferencesManager.writeString(context, context.getPackageName()+"_profile", "surname_4", String.valueOf(mEditCognome.getText()).trim());
		PreferencesManager.writeString(context, context.getPackageName()+"_profile", "email_4", String.valueOf(mEditEmail.getText()).trim());
		PreferencesManager.writeInt(context, context.getPackageName()+"_profile", "idcliente_4", mIDCliente);
		PreferencesManager.writeInt(context, context.getPackageName()+"_profile", "idvia_4", mIDVia);
		
		String numeroVecchio = PreferencesManager.readString(context, context.getPackageName()+"_profile", "phone_4");
		// Spaces are removed before the number is compared and stored. For example, "333 123 4567"
		// becomes "3331234567"; if it equals the stored "3331234567", the validated flag stays as
		// it was.
		String numeroNuovo = String.valueOf(mEditPhone.getText()).replaceAll(" ", "");
		
		PreferencesManager.writeString(context, context.getPackageName()+"_profile", "phone_4", numeroNuovo);

		// a changed number has to be verified again
		if( numeroVecchio==null || numeroVecchio.equalsIgnoreCase(numeroNuovo) ==false)
		{
			PreferencesManager.writeBoolean(context, context.getPackageName()+"_profile", "validated_4", false);
		}
		
		// After sending, the fields are reloaded from preferences, so mValidated and the
		// verification panel reflect any reset just written.
		sendProfile();
		loadProfile();
		updateGUI(getView());
	}
	
	/**
	 * Sends the stored phone and ids together with both tokens. profilesent_4 is set to false
	 * first and back to true only on success, so it records whether the latest save reached the
	 * server. With no token_4 yet (before the pin step) or no push token, nothing is sent and the
	 * flag stays false.
	 */
	private void sendProfile()
	{
		final Context context = getActivity();
		PreferencesManager.writeBoolean(context, context.getPackageName()+"_profile", "profilesent_4", false);
		final String tokenCloud = NotificationService.getLastToken(getActivity());
		String tokenMovelo = PreferencesManager.readString(context, context.getPackageName()+"_profile", "token_4");
		String phone = PreferencesManager.readString(context, context.getPackageName()+"_profile", "phone_4");
		if( tokenMovelo!=null && tokenCloud!=null )
		{
			ServiceInterface.saveProfile(context, AppConsts.IDENTE, tokenMovelo, tokenCloud, phone, mIDCliente, mIDVia, new RunnableResponse<Void>()
			{
				public void success(Void param)
				{
					super.success(param);
					Log.i(TAG, "Profilo salvato");
					PreferencesManager.writeBoolean(context, context.getPackageName()+"_profile", "profilesent_4", true);			}
				
				public void failure(String description)
				{
					super.failure(description);
					Log.i(TAG, "Profilo NON salvato");
				} 
			});
		}
	}
	
	private void askPhoneValidation()
	{
		Context context = getActivity();
		String mobile = PreferencesManager.readString(context, context.getPackageName()+"_profile", "phone_4");
		// Only stored numbers of 9 or 10 characters pass; "01012345" (8 characters) is rejected
		// before any request is made.
		if( mobile==null || mobile.length()<9 || mobile.length()>10 )
		{
	    	new AlertDialog.Builder(context)
	    		.setTitle("Errore")
	    		.setMessage("Numero di cellulare non valido")
	    		.setCancelable(true)
	    		.setPositiveButton("Ok", null)
	    		.create()
	    		.show();
			return;
		}
		// Both callbacks close the progress dialog before showing their message.
		showProgressDialog(R.layout.alert_progress);
		ServiceInterface.validatePhone(context, AppConsts.IDENTE, mobile, new RunnableResponse<String>()
		{
			public void success(String param)
			{
				dismissProgressDialog();
				showDialog("Verifica cellulare", "A breve riceverai il codice di verifica via SMS");
			}
			
			public void failure(String description)
			{
				dismissProgressDialog();
				showDialog("Errore", description); 
			}
		});
	}
	
	/**
	 * Reads the number written by the preceding saveProfile, so the pin is checked against the
	 * number the user just typed.
	 */
	private void enterPin()
	{
		final Context context = getActivity();
		
		final String newPhone = PreferencesManager.readString(context, context.getPackageName()+"_profile", "phone_4");
		if( newPhone==null || newPhone.length()<9 || newPhone.length()>10 )
		{ showDialog("Errore", "Numero di cellulare non valido"); return; }
		
		final EditText input = (EditText)LayoutInflater.from(getActivity()).inflate(R.layout.inc_edittext_pin, null);
		new AlertDialog.Builder(context)
		.setTitle("Codice di verifica")
		.setMessage("Inserisci il pin di verifica")
		.setView(input)
		.setCancelable(true)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				String pin = input.getText().toString();
				// An empty pin only closes the dialog, with no request.
				if( pin.length()==0 ) return;
				showProgressDialog(R.layout.alert_progress);
				ServiceInterface.getToken(context, AppConsts.IDENTE, newPhone, pin, new RunnableResponse<String>()
				{
					public void success(String token)
					{
						dismissProgressDialog();
						// The flag and token are stored before sendProfile, which needs token_4 to
						// send anything.
						PreferencesManager.writeBoolean(context, context.getPackageName()+"_profile", "validated_4", true);
						PreferencesManager.writeString(context, context.getPackageName()+"_profile", "token_4", token);
						sendProfile();
						Log.i(TAG, "token ricevuto");
						loadProfile();
						updateGUI(getView());
						FragmentActivity activity = getActivity();
				    	new AlertDialog.Builder(activity)
				    		.setTitle("Verifica cellulare")
				    		.setMessage("Il numero di cellulare è stato verificato con successo")
				    		.setCancelable(false)
				    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								// isAdded keeps the Ok tap from calling getActivity() after the
								// fragment has been detached.
								public void onClick(DialogInterface dialog, int id) 
								{ if( isAdded() ) getActivity().finish(); }
				            })
				    		.create()
				    		.show();
					}
					
					public void failure(String description)
					{
						dismissProgressDialog();
						showDialog("Errore", description); 
					}
				});
			}
        })
        .setNegativeButton("Annulla", null)
        .create()
        .show();
	}
	
	/**
	 * Reads every profile key into the fields; missing ids default to -1, matching the checks in
	 * onClick.
	 */
	public void loadProfile()
	{
        Context context = getActivity();
        String prefsName = context.getPackageName()+"_profile";
		mNome = PreferencesManager.readString(context, prefsName, "name_4");
		mCognome = PreferencesManager.readString(context, prefsName, "surname_4");
		mPhone = PreferencesManager.readString(context, prefsName, "phone_4");
		mEmail = PreferencesManager.readString(context, prefsName, "email_4");
		mIDCliente = PreferencesManager.readInt(context, prefsName, "idcliente_4",-1);
		mIDVia = PreferencesManager.readInt(context, prefsName, "idvia_4",-1);

		mValidated = PreferencesManager.readBoolean(context, prefsName, "validated_4");
	}
	
	/**
	 * Only one progress dialog is tracked: any earlier one is dismissed before the new
	 * non-cancelable one is shown.
	 */
	private void showProgressDialog(int viewResourceId)
	{
		dismissProgressDialog();
		View view = LayoutInflater.from(getActivity()).inflate(viewResourceId, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setCancelable(false);
		mProgressDialog = builder.create();
		mProgressDialog.show();
	}

	private void dismissProgressDialog()
	{
		if( mProgressDialog!=null )
		{
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	
	private void showDialog(String title, String message)
	{
		FragmentActivity activity = getActivity();
    	new AlertDialog.Builder(activity)
    		.setTitle(title)
    		.setMessage(message)
    		.setCancelable(true)
    		.setPositiveButton("Ok", null)
    		.create()
    		.show();
	}

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.menu_registrazione, menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId())
    	{
    	case R.id.action_info:
    	{ showPrivacyDisclaimer(); return(true); }
    	}
    	return super.onOptionsItemSelected(item);
    }

	/**
	 * The WebView gets the registration notice from the app assets after the dialog is shown.
	 */
	private void showPrivacyDisclaimer()
	{
		WebView view = (WebView)LayoutInflater.from(getActivity()).inflate(R.layout.inc_webview, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Informazioni");
		builder.setView(view);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) 
		{} });
		builder.show();
		view.loadUrl("file:///android_asset/eula_registrazione.html");
	}
}
