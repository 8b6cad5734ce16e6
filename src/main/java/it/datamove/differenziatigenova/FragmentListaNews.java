/*
 * Fetches the news list from the remote service when the view is created and shows it, or shows a
 * message when the list is empty or the request fails. A progress bar is shown before the call and
 * hidden in both callbacks. On success the first item's date is saved as a preference. Tapping a
 * row opens ActivityDettaglioNews with that item, and the two contact labels open the dialer or a
 * browser.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellNews;
import it.datamove.differenziatigenova.objects.News;
import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentListaNews extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mList;
    private AdapterNews mAdapter;
    private ArrayList<News> mItems;
    private TextView mMessage, mWeb, mPhone;

    /**
     * A shared static SimpleDateFormat is not thread-safe.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public static Fragment newInstance() {
        return new FragmentListaNews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        mMessage = (TextView) view.findViewById(R.id.message);
        mWeb = (TextView) view.findViewById(R.id.newsWebLabel);
        mPhone = (TextView) view.findViewById(R.id.newsPhoneLabel);
        // Html.fromHtml renders the markup in the string resources. Both labels are also click
        // targets handled in onClick.
        mWeb.setText(Html.fromHtml(getString(R.string.amiu_web)));
        mWeb.setOnClickListener(this);
        mPhone.setText(Html.fromHtml(getString(R.string.amiu_phone)));
        mPhone.setOnClickListener(this);

        // Guarded so that a layout without progressBar2 is tolerated.
        if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        ServiceInterface.news(getActivity(), AppConsts.IDENTE, new RunnableResponse<ArrayList<News>>() {
            @Override
            public void success(ArrayList<News> results) {
                super.success(results);

                // getView is checked again here rather than reusing the earlier view, so if the
                // view is gone the bar is simply not hidden.
                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                // On an empty result mItems and the adapter stay unset, so the list has no rows
                // and only the message shows.
                if (results.size() == 0) {
                    mMessage.setText("Nessuna news disponibile");
                } else {
                    mItems = results;
                    try {
                        // The first item's Data is parsed with df. If it does not match the
                        // pattern, parse throws, the catch logs it and skips the preference write,
                        // and the list is still shown.
                        Date data = df.parse(mItems.get(0).Data);
                        // Stored as whole seconds since the epoch in an int, under key lastnews of
                        // the package's _profile preferences. For example, 1,500,000,000,000 ms
                        // becomes 1,500,000,000.
                        PreferencesManager.writeInt(getActivity(), getActivity().getPackageName() + "_profile", "lastnews", (int) (data.getTime() / 1000L));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter = new AdapterNews(getActivity(), mItems);
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(String message) {
                super.failure(message);
                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                mMessage.setText(message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        i.setClass(getActivity(), ActivityDettaglioNews.class);
        // Rows exist only after a successful non-empty load, which is also when mItems is set, so
        // a tapped position always indexes into it.
        i.putExtra("NEWS", mItems.get(position));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the two labels registered in onViewCreated.
        if(v == mPhone) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0105550100")));
        } else if(v == mWeb) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.servizi-ambiente.example")));
        }
    }

    /**
     * Rows are CellNews views built with cell_news, reusing convertView when one is given.
     */
    private class AdapterNews extends ArrayAdapter<News> {

        private final Context mContext;
        private int mResource = R.layout.cell_news;

        public AdapterNews(Context context, List<News> items) {
            super(context, R.layout.cell_news, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellNews view = (CellNews) convertView;
            if(view == null) {
                view = new CellNews(mContext, null, mResource);
            }
            view.setItem(getItem(position));
            return view;
        }
    }
}
