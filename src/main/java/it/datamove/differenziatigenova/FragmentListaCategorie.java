/*
 * Fetches the news categories for AppConsts.IDENTE from the service and lists them, with a
 * progress bar visible while the request runs. Success either fills the list or shows a message
 * when none exist, and failure shows the service's error text. A tap passes the chosen
 * NewsCategory to the hosting activity, which must implement CategoriaSelectListener.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellCategoria;
import it.datamove.differenziatigenova.objects.NewsCategory;
import it.knack.network.RunnableResponse;

import java.util.List;

public class FragmentListaCategorie extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mList;


    private AdapterCategorie mAdapter;
    private List<NewsCategory> mItems;

    private TextView mMessage;


    public static Fragment newInstance() {
        return new FragmentListaCategorie();
    }

    public FragmentListaCategorie() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Seleziona la categoria");

        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);

        // The checks let this code run with layouts that lack progressBar2; in the callbacks below
        // they also cover the case where the view is already gone.
        if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        }


        ServiceInterface.categorie(getActivity(), AppConsts.IDENTE, new RunnableResponse<List<NewsCategory>>(){
            @Override
            public void success(List<NewsCategory> result) {
                super.success(result);

                // The bar is hidden on both outcomes, so it never stays spinning after a reply.
                if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                // An empty result leaves the list with no adapter, so only the message is visible.
                if (result.size() == 0) {
                    mMessage.setText("Nessuna categoria disponibile");
                } else {
                    mItems = result;
                    mAdapter = new AdapterCategorie(getActivity(), mItems);
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(String error) {
                super.failure(error);

                if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                // The error string from the service is shown unchanged.
                mMessage.setText(error);
            }
        });

        mList.setOnItemClickListener(this);


    }


    /**
     * mItems is set only by a non-empty success, and rows exist only then, so the index always
     * points into it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CategoriaSelectListener)getActivity()).onCategoriaChange(mItems.get(position));
    }



    /**
     * Builds each row as a CellCategoria from the cell_rifiuto layout, reusing convertView when
     * the list hands one back.
     */
    private class AdapterCategorie<T> extends ArrayAdapter<NewsCategory> {

        private final Context mContext;
        private int mResource = R.layout.cell_rifiuto;

        public AdapterCategorie(@NonNull Context context, @NonNull List<NewsCategory> objects) {
            super(context, R.layout.cell_rifiuto, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellCategoria cell = (CellCategoria) convertView;
            if (cell == null) {
                cell = new CellCategoria(mContext, null, mResource);
            }

            cell.setItem(getItem(position));

            return cell;
        }
    }

}
