/*
 * Shows either the accepted or the rejected waste items for one disposal mode, and opens a detail
 * dialog when an item is tapped. newInstance stores the mode id and list mode in the arguments,
 * and onCreate reads them back. onViewCreated then loads the Conferimento from DataManager and
 * picks one of its two lists. onItemClick fills an HTML asset template with the item's fields and
 * shows it in a WebView inside an AlertDialog.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellRifiutoConferimento;
import it.datamove.differenziatigenova.RealmObjects.Conferimento;
import it.datamove.differenziatigenova.RealmObjects.RifiutoConferimento;
import it.knack.assets.AssetsUtils;

import java.util.List;

public class FragmentListaRifiutiConferimento extends Fragment implements AdapterView.OnItemClickListener
{
    private static final String TAG="FragmentListaRifiutiConf";

    private ListView mList;

    private AdapterRifiuti mAdapter;
    private List<RifiutoConferimento> mRifiuti;
    /**
     * Stays -1 when the argument is missing, and is passed to readConferimento as it is.
     */
    private int mIDModalitaConferimento = -1;
    /**
     * 0 selects the accepted items; any other value selects the rejected ones.
     */
    private int mMode=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment was built through newInstance, so this line
        // needs that factory.
        mIDModalitaConferimento = getArguments().getInt("IDMODCONF", -1);
        mMode = getArguments().getInt("CONFMODE", 0);
    }

    public static Fragment newInstance(int idModalitaConferimento, int mode)
    {
        FragmentListaRifiutiConferimento fragment = new FragmentListaRifiutiConferimento();
        Bundle args = new Bundle();
        args.putInt("IDMODCONF", idModalitaConferimento);
        args.putInt("CONFMODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lista_rifiuti_conferimento, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView) view.findViewById(R.id.list);

        Conferimento conferimento = DataManager.getInstance().readConferimento(getActivity(), mIDModalitaConferimento);

        // For example, newInstance(id, 0) lists getRifiutiAmmessi and newInstance(id, 1) lists
        // getRifiutiNonAmmessi.
        if (mMode==0)
            mRifiuti = conferimento.getRifiutiAmmessi();
        else
            mRifiuti = conferimento.getRifiutiNonAmmessi();

        mAdapter = new AdapterRifiuti(getActivity(), mRifiuti);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            RifiutoConferimento rifiuto = mRifiuti.get(position);
            // String.replace replaces every occurrence of each placeholder. A null description,
            // note or icon URL makes replace throw, and the catch below then stops the dialog from
            // opening.
            String content = AssetsUtils.loadAssetTextAsString(getActivity(), "dettaglio_rifiuto.html");
            content = content.replace("%NOME%", rifiuto.getDescrizione());
            content = content.replace("%DESCRIZIONE%", rifiuto.getNote());
            content = content.replace("%IMG%", rifiuto.getUrlIcona());

            // Inflated with no parent because the AlertDialog becomes its container; the layout's
            // root must be a WebView for the cast to hold.
            WebView web = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.inc_webview, null);
            new AlertDialog.Builder(getActivity())
                    .setTitle("Informazioni")
                    .setView(web)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        // Does nothing; the button only closes the dialog.
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();

            // The HTML is loaded after show(), into the WebView that the dialog already holds.
            web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        catch (Exception e)
        {
            // Any failure, such as a missing asset, is only printed, so the tap has no visible
            // effect.
            e.printStackTrace();
        }
    }

    /**
     * Binds each RifiutoConferimento to a CellRifiutoConferimento row.
     */
    private class AdapterRifiuti extends ArrayAdapter<RifiutoConferimento>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_rifiuto;

        public AdapterRifiuti(Context context, List<RifiutoConferimento> posts)
        {
            super(context, R.layout.cell_rifiuto, posts);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused; otherwise a new cell is made from mResource.
            CellRifiutoConferimento view = (CellRifiutoConferimento) convertView;
            if (view==null)
            {
                view=new CellRifiutoConferimento(mContext, null, mResource);
            }

            view.setItem(getItem(position));

            return view;
        }

    }
}
