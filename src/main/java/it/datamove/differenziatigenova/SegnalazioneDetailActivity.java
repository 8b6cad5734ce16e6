/*
 * Shows the details of one citizen report, fetched from the server by the ticket id passed as an
 * intent extra. onCreate sets up the action bar and layout, starts the request, and then opens a
 * progress dialog that can't be cancelled and that either callback closes. On success the report
 * fields are written into the layout's text views, each photo is added as an image loaded by
 * Picasso, and the date string is parsed and reformatted for display.
 */
package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import it.datamove.differenziatigenova.objects.DettagliSegnalazione;
import it.datamove.differenziatigenova.objects.Foto;
import it.knack.network.RunnableResponse;
import it.knack.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SegnalazioneDetailActivity extends AppCompatActivity {

  private AlertDialog mProgressDialog = null;
  private ViewGroup viewContainer;
  /**
   * The server's photo list replaces this on success. The empty starting list keeps showPhoto from
   * working on null before then.
   */
  private ArrayList<Foto> photos = new ArrayList<Foto>();
  /**
   * This stays null if parsing fails, and the date field then shows as empty.
   */
  private String dataString;
  public static final String EXTRA_IDTICKETCITTADINI = "idticket";
  /**
   * A shared static SimpleDateFormat is not thread-safe.
   */
  private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    actionBar.setSubtitle(getString(R.string.dettagli_segnalazione));

    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
    actionBar.setLogo(R.mipmap.ic_launcher);
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);

    setContentView(R.layout.activity_segnalazione_detail);

    // 0 is used when the intent carries no ticket id.
    int idTicketCittadini = getIntent().getIntExtra(EXTRA_IDTICKETCITTADINI, 0);
    // The progress dialog opens right after this request starts, and both callbacks close it
    // through dismissProgressDialog.
    ServiceInterface.getDettagliSegnalazione(this, idTicketCittadini, new RunnableResponse<DettagliSegnalazione>(){
      @Override
      public void success(DettagliSegnalazione segnalazione) {
        super.success(segnalazione);
        dismissProgressDialog();
        viewContainer=  findViewById(R.id.viewgroup_photos);
        photos = segnalazione.getFoto();
        showPhoto();
        ((TextView)findViewById(R.id.ticket_n)).setText(segnalazione.getTicketNumber());
        ((TextView)findViewById(R.id.stato)).setText(segnalazione.getStato());
        ((TextView)findViewById(R.id.nome_cognome)).setText(segnalazione.getNome()+" "+segnalazione.getCognome());
        ((TextView)findViewById(R.id.indirizzo)).setText(segnalazione.getVia()+", "+segnalazione.getNumeroCivico());
        ((TextView)findViewById(R.id.email)).setText(segnalazione.getEmail());
        ((TextView)findViewById(R.id.telefono)).setText(segnalazione.getCellulare());
        ((TextView)findViewById(R.id.note)).setText(segnalazione.getNote());
        ((TextView)findViewById(R.id.descrizione)).setText(segnalazione.getDescrizione());
        // The notes block is hidden when the note is empty. This line expects a non-null note.
        findViewById(R.id.note_container).setVisibility(segnalazione.getNote().isEmpty() ? View.GONE : View.VISIBLE);

        Date date = null;
        try {
          // A missing date skips parsing and passes null on to formatDateToLocal.
          if(segnalazione.getData() != null)
            date = df.parse(segnalazione.getData());

          dataString = StringUtils.formatDateToLocal(date);
        } catch (ParseException e) {
          e.printStackTrace();
        }
        ((TextView)findViewById(R.id.data)).setText(dataString);

      }

      @Override
      public void failure(String error) {
        super.failure(error);
        dismissProgressDialog();
      }
    });

    showProgressDialog(R.layout.alert_progress);
  }

  private void showProgressDialog(int layout) {
    // Closing any earlier dialog first means at most one progress dialog is open and referenced.
    dismissProgressDialog();

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(getLayoutInflater().inflate(layout, null));
    // Back can't dismiss the dialog, so only a server callback closes it.
    builder.setCancelable(false);
    mProgressDialog = builder.create();
    mProgressDialog.show();
  }

  private void dismissProgressDialog() {
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      // Clearing the field turns a second call into a no-op.
      mProgressDialog = null;
    }
  }

  private void showPhoto(){

    // Each photo becomes a full-width image whose height follows its aspect ratio, through
    // adjustViewBounds with WRAP_CONTENT, and images are appended in list order.
    for (int i=0; photos.size()>i;i++) {
      ImageView image = new ImageView(this);
      Foto photo = photos.get(i);

      ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      image.setLayoutParams(imageParams);
      image.setAdjustViewBounds(true);
      image.setBackgroundResource(R.drawable.bg_card);

      // Picasso loads in the background, so the view is added empty and filled in when the image
      // arrives.
      Picasso.get().load(photo.getUrl()).into(image);

      viewContainer.addView(image);
    }
  }


  //Menu azioni
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up arrow just finishes this activity and returns to whatever opened it.
    if (item.getItemId() == android.R.id.home) {
      // Respond to the action bar's Home/Up button
      finish();
      return true;
    } else
      return super.onOptionsItemSelected(item);
  }

}
