/*
 * Booking form for a pickup request: it fills name, surname and phone from the saved profile, lets
 * the host activity pick the comune and street, and sends the request once the user accepts the
 * terms. loadProfile runs in onCreate, so the id and text fields are ready before onViewCreated
 * and updateGUI use them. The host activity reports the user's picks back through updateCliente
 * and updateVia, and onResume redraws them. Without a stored token and the validated flag, the
 * user is offered registration instead. prenota runs validate, then the terms dialog, then the
 * network call behind a progress dialog.
 */
package it.datamove.differenziatigenova;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class FragmentPrenotazione extends Fragment implements View.OnClickListener
{
    private static final String TAG="FragmentPrenotazione";
 
	private EditText mEditNome;
	private EditText mEditCognome;
	private EditText mEditEmail;
	private EditText mEditPhone;
	private EditText mEditCF;

	private String mNome;
	private String mCognome;
	private String mEmail;
	private String mPhone;
	/**
	 * Ids of the chosen comune and street; -1 means none is chosen, is the default loadProfile
	 * reads, and is the value validate rejects.
	 */
	private int mIDCliente;
	private int mIDVia;
	
	private boolean mValidated;

	/**
	 * The progress dialog currently shown, or null; showProgressDialog replaces it and
	 * dismissProgressDialog clears it.
	 */
	private AlertDialog mProgressDialog;
	
	public static Fragment newInstance()
	{
		FragmentPrenotazione fragment = new FragmentPrenotazione();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the options menu callbacks run; both only defer to the superclass here.
		setHasOptionsMenu(true);
		
		loadProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ return( inflater.inflate(R.layout.fragment_prenotazione_ingombranti, container, false) ); }

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mEditNome = (EditText)view.findViewById(R.id.editNome);
		mEditCognome = (EditText)view.findViewById(R.id.editCognome);
		mEditPhone = (EditText)view.findViewById(R.id.editPhone);
		mEditCF = (EditText)view.findViewById(R.id.editCF);
		
		int color = getResources().getColor(R.color.actionbarColorCalendario);
		
		view.findViewById(R.id.buttonEditComune).setOnClickListener(this);
		view.findViewById(R.id.buttonEditVia).setOnClickListener(this);

		view.findViewById(R.id.panelButton).setOnClickListener(this);
		view.findViewById(R.id.panelButton).setBackgroundColor(color);
		((TextView)view.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText("Invia richiesta");
		
		// booking requires a verified phone number and a session token
		String token = PreferencesManager.readString(getActivity(),getActivity().getPackageName()+"_profile","token_4");
		// When verification is missing, the form is not filled at this point; the dialog leads
		// either to registration or back out of the screen.
		if(mValidated == false || token==null || token.isEmpty() ) showVerifyDialog();
		else updateGUI();
	}
	
	/**
	 * Reads the profile saved by the registration screen from the package-name based preferences
	 * file; missing ids fall back to -1.
	 */
	public void loadProfile()
	{
		mNome = PreferencesManager.readString(getActivity(), getActivity().getPackageName()+"_profile", "name_4");
		mCognome = PreferencesManager.readString(getActivity(), getActivity().getPackageName()+"_profile", "surname_4");
		mPhone = PreferencesManager.readString(getActivity(), getActivity().getPackageName()+"_profile", "phone_4");
		mIDCliente = PreferencesManager.readInt(getActivity(), getActivity().getPackageName()+"_profile", "idcliente_4",-1);
		mIDVia = PreferencesManager.readInt(getActivity(), getActivity().getPackageName()+"_profile", "idvia_4",-1);

		mValidated = PreferencesManager.readBoolean(getActivity(), getActivity().getPackageName()+"_profile", "validated_4");
	}
	
	private void showVerifyDialog()
	{
    	// The later setCancelable(false) wins, so the user must choose: Verifica opens
    	// registration and closes this activity, Annulla backs out of the screen.
    	new AlertDialog.Builder(getActivity())
    		.setTitle("Verifica profilo")
    		.setMessage("Attenzione, devi verificare il tuo numero di cellulare per effettuare la prenotazione.")
    		.setCancelable(true)
    		.setPositiveButton("Verifica", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { goRegistrazione(); }
            })
    		.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { getActivity().onBackPressed(); }
    		})
    		.setCancelable(false)
    		.create()
    		.show();
	}
	
	private void goRegistrazione()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivityRegistrazione.class);
	   	startActivity(intent);
	   	// Finishing this activity means that leaving registration does not return to the
	   	// unverified booking form.
	   	getActivity().finish();
	}
	
	public void onResume()
	{
		super.onResume();
		updateGUI();
	}
	
	/**
	 * Called by the host activity after the user picks a comune; the label changes on the next
	 * updateGUI, which onResume runs.
	 */
	public void updateCliente(int id)
	{ 
		mIDCliente = id; 
	}
	
	/**
	 * Resolves the ids to display names through DataManager and shows "-" when a lookup fails. Any
	 * exception, including a null result dereferenced here, counts as a failure. A failed comune
	 * lookup also clears the street, because streets are picked per comune (changeVia takes
	 * mIDCliente). For example, mIDCliente=-1 leaves both ids at -1, so validate reports both as
	 * missing.
	 */
	private void updateGUI()
	{
		String nomeCliente = "-";
		String nomeVia="-";
		
		try
		{ nomeCliente = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale(); }
		catch (Exception e) { mIDCliente=-1; mIDVia=-1; }
		((TextView)getView().findViewById(R.id.comune)).setText(nomeCliente);
		
		try
		{ nomeVia = DataManager.getInstance().readVia(getActivity(), mIDVia).getNome(); }
		catch (Exception e) { mIDVia=-1; }
		((TextView)getView().findViewById(R.id.via)).setText(nomeVia);

		// The text fields are rewritten on every refresh, so each time the fragment resumes the
		// saved profile values replace whatever was typed.
		mEditNome.setText(mNome);
		mEditCognome.setText(mCognome);
		mEditPhone.setText(mPhone);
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
		{ ((ActivityPrenotazioneIngombranti) getActivity()).changeCliente(); }
		break;
		
		case R.id.buttonEditVia:
		{ if( mIDCliente != -1 ) ((ActivityPrenotazioneIngombranti) getActivity()).changeVia(mIDCliente); }
		break;
		
		case R.id.panelButton:
		{ 
			prenota();
		}
		break;
		}
	}
	
	private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener)
	{
		FragmentActivity activity = getActivity();
    	new AlertDialog.Builder(activity)
    		.setTitle(title)
    		.setMessage(message)
    		.setCancelable(true)
    		.setPositiveButton("Ok", listener)
    		.create()
    		.show();
		
	}

	/**
	 * Builds a non-cancelable dialog from the given layout and puts the text in its R.id.message
	 * view; any earlier progress dialog is dismissed first, so only one is tracked.
	 */
	private void showProgressDialog(int viewResourceId, String message)
	{
		dismissProgressDialog();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(viewResourceId, null);
		((TextView)view.findViewById(R.id.message)).setText(message);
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
	
	/**
	 * Adds one line per missing item and returns the joined text; an empty string means the form
	 * is complete. For example, a blank tax code and no street give "Codice fiscale non
	 * specificato\nIndirizzo non specificato\n", which prenota shows as it is. A null push token
	 * also counts as an error, since the request carries that token.
	 */
	private String validate()
	{
		String errori = "";
		
		String token = NotificationService.getLastToken(getActivity());
		if( token==null)
			errori += "Le notifiche push non sono attivate\n";
		
		if(mEditCF.getText().toString().trim().isEmpty())
			errori += "Codice fiscale non specificato\n";
		
		if( mEditNome.getText().toString().trim().isEmpty() ) 
			errori += "Nome non specificato\n";

		if( mEditCognome.getText().toString().trim().isEmpty() ) 
			errori += "Cognome non specificato\n";

		if( mEditPhone.getText().toString().trim().isEmpty() ) 
			errori += "Telefono non specificato\n";

		if( mIDVia==-1 ) 
			errori += "Indirizzo non specificato\n";

		if( mIDCliente==-1 ) 
			errori += "Comune non specificato\n";
		
		return(errori);
	}
	
	private void prenota()
	{
		String errori = validate();
		if( !errori.isEmpty() ) 
		{ showAlertDialog("Errore",errori, null); return; }
		
		// The request carries the street name, not its id; "-" is sent when the lookup fails.
		String nomeVia="-";
		try
		{ nomeVia = DataManager.getInstance().readVia(getActivity(), mIDVia).getNome(); }
		catch (Exception e) { }

		 // The terms page is loaded into this WebView after the dialog is shown, at the end of the
		 // method, and nothing is sent unless the user taps Acconsento.
		 WebView webview = (WebView)getActivity().getLayoutInflater().inflate(R.layout.inc_webview, null);
        final String nomeViaFinal=nomeVia;
		new AlertDialog.Builder(getActivity())
		.setTitle("Condizioni di utilizzo")
		.setView(webview)
		.setCancelable(true)
		.setPositiveButton("Acconsento", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) 
		{
			// The session token is read when the user accepts, not when the view is created.
			String token = PreferencesManager.readString(getActivity(), getActivity().getPackageName()+"_profile", "token_4");
			showProgressDialog(R.layout.alert_progress, "Prenotazione in corso...");
			// Sends the stored phone (mPhone) and the edited phone field as separate values, along
			// with the comune id, push token, names, tax code and street name; both callbacks
			// close the progress dialog.
			ServiceInterface.sendPrenotazioneIngombranti(getActivity(), token,mPhone,AppConsts.IDENTE,mIDCliente,NotificationService.getLastToken(getActivity()),mEditNome.getText().toString(),mEditCognome.getText().toString().trim(),mEditCF.getText().toString().trim(),nomeViaFinal,mEditPhone.getText().toString().trim(),new RunnableResponse<Void>()
			{
				public void success(Void param) 
				{
					super.success(param);
					// After a success, Ok finishes the activity and ends the booking flow; after a
					// failure the form stays open for another try.
					showAlertDialog("Successo", "Richiesta prenotazione avvenuta con successo, sarete richiamati da un nostro operatore. Grazie!", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which)
						{ 
							getActivity().finish(); 
						} 
					});
					dismissProgressDialog();
				}
				
				public void failure(String description)
				{
					super.failure(description);
					showAlertDialog("Errore", description, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which)
						{
						} 
					} );
					dismissProgressDialog();
				}
			});
		} 
	    })
        .setNegativeButton("Non acconsento", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) 
		{}
		})
		.show();
		webview.loadUrl("file:///android_asset/eula_segnalazione.html");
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
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	return(super.onOptionsItemSelected(item));
    }

}
