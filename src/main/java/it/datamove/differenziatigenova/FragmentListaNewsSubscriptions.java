/*
 * Shows the news subscriptions registered for this device's push token and lets each one be
 * removed. updateSubscriptions runs on every onResume: it empties the current rows, shows the
 * progress bar, and queries the service with the last stored token, or shows a message when there
 * is no token. The fragment is passed to each row cell as its NewsSubscriptionRemoveListener.
 * onNewsSubscriptionRemove shows a non-cancelable progress dialog during the unsubscribe call,
 * then an alert whose Ok button reloads the list.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.datamove.differenziatigenova.Cells.CellNewsSubscription;
import it.datamove.differenziatigenova.objects.NewsSubscription;
import it.knack.network.RunnableResponse;

import java.util.List;

public class FragmentListaNewsSubscriptions extends Fragment implements NewsSubscriptionRemoveListener {

    private ListView mList;
    private TextView mMessage;
    private AdapterNewsSubscriptions mAdapter;
    private List<NewsSubscription> mItems;
    /**
     * Set by showProgressDialog and reset to null by dismissProgressDialog, so a second dismiss
     * does nothing.
     */
    private AlertDialog mProgressDialog;

    public static Fragment newInstance() {
        return new FragmentListaNewsSubscriptions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the news list layout, including its message text and progressBar2.
        return inflater.inflate(R.layout.fragment_lista_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.list);
        mMessage = (TextView) view.findViewById(R.id.message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again each time the fragment resumes, not only when its view is
        // first created.
        updateSubscriptions();
    }

    private void updateSubscriptions() {
        // Clears the list the adapter wraps and notifies it, so old rows disappear while the new
        // request runs. On the first call no adapter exists yet, so this is skipped.
        if(mAdapter != null) {
            if (mItems != null)
                mItems.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Clears any earlier empty-list or error message before the new result arrives.
        mMessage.setText("");
        if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        String token = NotificationService.getLastToken(getActivity());
        // Without a token there is nothing to query, and the progress bar is hidden again.
        if(token == null) {
            if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
            mMessage.setText("Le notifiche push non sono attivate");
        } else {
            ServiceInterface.subscriptions(getActivity(), token, new RunnableResponse<List<NewsSubscription>>() {
                @Override
                public void success(List<NewsSubscription> results) {
                    super.success(results);
                    if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
                        getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                    // An empty result leaves the list empty, because the rows were already cleared
                    // above, and shows a message instead.
                    if (results.size() == 0) {
                        mMessage.setText("Nessuna sottoscrizione");
                    } else {
                        // A new adapter is made for each result. mItems becomes the list it wraps,
                        // which the next updateSubscriptions call clears.
                        mItems = results;
                        mAdapter = new AdapterNewsSubscriptions(getActivity(), mItems);
                        mList.setAdapter(mAdapter);
                    }
                }

                @Override
                public void failure(String message) {
                    if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
                        getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                    super.failure(message);
                    mMessage.setText(message);
                }
            });
        }
    }

    @Override
    public void onNewsSubscriptionRemove(NewsSubscription subscription) {
        // The token is read again at removal time. Without one, no request is made and only an
        // error alert is shown.
        String token = NotificationService.getLastToken(getActivity());
        if(token == null) {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
        } else {
            // Shown before the request, and not cancelable, so the user must wait until a callback
            // dismisses it.
            showProgressDialog(R.layout.alert_progress, "Eliminazione sottoscrizione in corso...");
            ServiceInterface.unsubscribe(getActivity(), token, subscription.Id, new RunnableResponse<Void>() {
                @Override
                public void success(Void results) {
                    super.success(results);
                    dismissProgressDialog();
                    // The reload runs only when Ok is pressed. Because the alert is cancelable,
                    // closing it another way, such as with the back key, skips the reload.
                    showAlertDialog("News", "Sottoscrizione eliminata", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateSubscriptions();
                        }
                    });
                }

                @Override
                public void failure(String message) {
                    super.failure(message);
                    dismissProgressDialog();
                    // A failure also reloads on Ok, so the list then shows whatever the server
                    // returns.
                    showAlertDialog("Errore", message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateSubscriptions();
                        }
                    });
                }
            });
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one is tracked. The layout must contain a
     * TextView with id message.
     */
    private void showProgressDialog(int layoutId, String message) {
        dismissProgressDialog();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alert = inflater.inflate(layoutId, null);
        ((TextView) alert.findViewById(R.id.message)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(alert);
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * listener may be null, in which case Ok only closes the dialog.
     */
    private void showAlertDialog(String title, String message, final DialogInterface.OnClickListener listener) {
        FragmentActivity context = getActivity();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .create().show();
    }

    private class AdapterNewsSubscriptions extends ArrayAdapter<NewsSubscription> {

        private final Context mContext;
        private final static int mResource = R.layout.cell_news_subscription;

        public AdapterNewsSubscriptions(Context context, List<NewsSubscription> items) {
            super(context, R.layout.cell_news_subscription, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellNewsSubscription view = (CellNewsSubscription) convertView;
            if(view == null) {
                // Each new cell receives the fragment as its NewsSubscriptionRemoveListener, which
                // links row actions to onNewsSubscriptionRemove.
                view = new CellNewsSubscription(mContext, null, mResource, FragmentListaNewsSubscriptions.this);
            }
            view.setItem(getItem(position));
            return view;
        }
    }
}
