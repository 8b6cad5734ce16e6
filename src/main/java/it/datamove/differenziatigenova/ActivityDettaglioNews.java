/*
 * Shows one news item passed as a serializable "NEWS" extra: its title, HTML body, date
 * reformatted for the device locale, first image loaded with Glide, and one tappable row per
 * attachment that opens its URL with ACTION_VIEW. loadArgs runs before updateGui, which reads the
 * fields of mNews. The item is also put into and read back from the saved state under the same
 * key.
 */
package it.datamove.differenziatigenova;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import it.datamove.differenziatigenova.objects.News;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDettaglioNews extends AppCompatActivity {
    private static final String TAG = "ActivityDettaglioNews";

    private News mNews;

    /**
     * Parses News.Data into a Date. It is static, so every instance of the activity shares this
     * one formatter.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Dettaglio news");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorNews)));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // mNews must be loaded before updateGui, which reads it right after the layout is set.
        loadArgs();

        setContentView(R.layout.activity_dettaglio_news);
        updateGui();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void updateGui(){

        ((TextView)findViewById(R.id.titolo)).setText(mNews.Titolo);
        ((TextView)findViewById(R.id.testo)).setText(Html.fromHtml(mNews.Testo));

        //Data
        try {
            // If the string does not match the pattern, the exception is printed and the date view
            // keeps whatever text the layout gives it.
            Date date = df.parse(mNews.Data);
            ((TextView) findViewById(R.id.data)).setText(DateFormat.getDateInstance().format(date));
        }catch (ParseException pe){
            pe.printStackTrace();
        }

        //Immagine
        ImageView image = (ImageView) findViewById(R.id.image);

        // Only the first image is shown. With a null or empty list the launcher icon is used, and
        // the same icon is Glide's placeholder while loading.
        if(mNews.Immagini != null && mNews.Immagini.size()>0){
            Glide.with(this)
                    .load(mNews.Immagini.get(0).Url)
                    .centerInside()
                    .placeholder(R.mipmap.ic_launcher)
                    .into(image);
        }
        else
            image.setImageResource(R.mipmap.ic_launcher);

        //Allegati
        ViewGroup allegati = (ViewGroup) findViewById(R.id.allegati);
        // Clearing first keeps attachment rows from piling up if updateGui runs more than once.
        allegati.removeAllViews();


        for (final News.Allegato allegato: mNews.Allegati
             ) {
            // Inflated with the container as parent but not attached, so the row gets the
            // container's layout params; it is then added explicitly.
            View view = getLayoutInflater().inflate(R.layout.inc_allegato, allegati, false);
            allegati.addView(view);
            final Uri url = Uri.parse(allegato.Url);
            // The File only extracts the text after the last slash as the row label, e.g.
            // ".../docs/avviso.pdf" gives "avviso.pdf".
            File file = new File("" + url);

            ((TextView)view.findViewById(R.id.titolo)).setText(file.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // url is final so the listener can capture it. The system chooses which app
                    // opens the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
            });
        }



    }

    private void loadArgs() {

        mNews = (News) getIntent().getSerializableExtra("NEWS");
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {

        super.onSaveInstanceState(savedInstanceState, outPersistentState);

        savedInstanceState.putSerializable("NEWS", mNews);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        mNews = (News) savedInstanceState.getSerializable("NEWS");


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        ActionBar actionBar = getSupportActionBar();
        if (itemId == android.R.id.home && null != actionBar) {
            if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP)!= 0){
                onBackPressed();
                return true;
            }
        }
        // Same Up handling as the other screens: Up counts as Back only while home-as-up is
        // enabled.
        return false;
    }
}
