/*
 * Shows the push-notification subscriptions registered for this device's token, and reloads them
 * on every resume. Loading is a two-step chain. The execution-subscriptions request runs first,
 * and its success callback creates mItems and only then sends the changes-subscriptions request.
 * That second callback appends to the same list and builds a sectioned adapter. Each row's remove
 * button calls onServizioSubscriptionRemove, which shows a blocking progress dialog, sends the
 * unsubscribe request that matches the row's class, and on either outcome shows an alert whose Ok
 * button reloads the list.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.objects.ServizioChangesSubscription;
import it.datamove.differenziatigenova.objects.ServizioExecutionSubscription;
import it.datamove.differenziatigenova.objects.ServizioSubscription;
import it.knack.network.RunnableResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FragmentListaServiziSubscriptions extends Fragment implements ServizioSubscriptionRemoveListener {
    private ListView mList;
    private AdapterServiziSubscriptions mAdapter;
    private TextView mMessage;
    /**
     * Combined result of both requests, with execution subscriptions first. It is null until the
     * first execution request succeeds and is replaced by a new list on each successful load.
     */
    private ArrayList<ServizioSubscription> mItems;

    public static Fragment newInstance()
    {
        return new FragmentListaServiziSubscriptions();
    }

    public FragmentListaServiziSubscriptions()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the info item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_lista_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView)view.findViewById(R.id.list);
        mMessage = (TextView)view.findViewById(R.id.message);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSubscriptions();
    }

    private void updateSubscriptions()
    {
        // Empties the previous adapter before reloading so old rows vanish while the requests run.
        // The adapter's clear does not notify the list, hence the explicit notifyDataSetChanged.
        if(mAdapter != null)
        {
            if(mItems != null)
                mItems.clear();

            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }

        // Clears any earlier empty-list or error message.
        mMessage.setText("");

        if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);

        String token = NotificationService.getLastToken(getActivity());

        // Without a push token neither request is sent, and the spinner is hidden again.
        if(token == null)
        {
            if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
            mMessage.setText("Le notifiche push non sono attivate");
            return;
        }

        // Declared before executionResponse because that callback sends this request. It only runs
        // after an execution load succeeded, so mItems is non-null here.
        RunnableResponse changesResponse = new RunnableResponse<List<ServizioChangesSubscription>>() {
            @Override
            public void success(List<ServizioChangesSubscription> results) {
                super.success(results);

                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // Appending keeps execution subscriptions ahead of changes subscriptions, and the
                // header loop below relies on that, since it emits a header only when the runtime
                // class differs from the previous row's. Example: two execution subscriptions and
                // one changes subscription give five adapter positions: header, two rows, header,
                // one row.
                mItems.addAll(results);

                // Reached only when both requests returned nothing. The list keeps the emptied old
                // adapter, or has none on the first load.
                if(mItems.size() == 0)
                    mMessage.setText("Nessuna sottoscrizione");
                else {
                    mAdapter = new AdapterServiziSubscriptions(getActivity());

                    // Populate the adapter, adding a section header whenever the subscription type changes.
                    Class lastClass = null;
                    for (int i = 0; i < mItems.size(); i++) {
                        ServizioSubscription subscription = mItems.get(i);
                        // Classes are compared exactly, so a row of any other class gets no header
                        // of its own but is still added below.
                        if (lastClass != subscription.getClass()) {
                            if(subscription.getClass() == ServizioExecutionSubscription.class)
                                mAdapter.addSectionHeaderItem("Esecuzione servizi");
                            else if(subscription.getClass() == ServizioChangesSubscription.class)
                                mAdapter.addSectionHeaderItem("Variazione servizi");

                            lastClass = subscription.getClass();
                        }
                        mAdapter.addItem(subscription);
                    }
                    // A new adapter is installed on each load, and its remove buttons call back
                    // into this fragment.
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(String s) {
                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                super.failure(s);

                // Execution results already collected are dropped, and the error text takes the
                // list's place.
                mItems.clear();
                mMessage.setText(s);
            }
        };

        RunnableResponse executionResponse = new RunnableResponse<List<ServizioExecutionSubscription>>() {
            @Override
            public void success(List<ServizioExecutionSubscription> results) {
                super.success(results);

                // A fresh list on every load, which the changes callback then appends to.
                mItems = new ArrayList<>();
                mItems.addAll(results);

                // The second request is sent only from here, so if the first request fails the
                // changes list is never requested.
                ServiceInterface.changesSubscriptions(getActivity(), token, changesResponse);
            }

            @Override
            public void failure(String s) {
                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                super.failure(s);

                // On the first load mItems may still be null.
                if(mItems != null)
                    mItems.clear();

                mMessage.setText(s);
            }
        };

        // Starts the chain, and everything above runs from its callbacks.
        ServiceInterface.executionSubscriptions(getActivity(), token, executionResponse);
    }

    /**
     * Called by the adapter's per-row remove button with the subscription shown in that row.
     */
    @Override
    public void onServizioSubscriptionRemove(final ServizioSubscription subscription) {
        String token = NotificationService.getLastToken(getActivity());

        if(token == null)
        {
            // No reload follows, because no click listener is given.
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            return;
        }

        // Both outcomes close the progress dialog first and reload the list only when the alert's
        // Ok button is pressed. Dismissing the alert with back leaves the list as it was.
        RunnableResponse unsubscribeResponse = new RunnableResponse<Void>() {
            @Override
            public void success(Void results) {
                super.success(results);

                dismissProgressDialog();

                showAlertDialog("Servizi", "Sottoscrizione eliminata", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateSubscriptions();
                    }
                });
            }

            @Override
            public void failure(String s) {
                super.failure(s);

                dismissProgressDialog();

                showAlertDialog("Errore", s, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateSubscriptions();
                    }
                });
            }
        };

        // Shown before the request, so the non-cancelable dialog blocks input until a callback
        // dismisses it.
        showProgressDialog(R.layout.alert_progress, "Eliminazione sottoscrizione in corso...");

        // The endpoint is chosen by the exact runtime class, and the subscription's Id is passed
        // along with the token.
        if(subscription.getClass() == ServizioExecutionSubscription.class)
            ServiceInterface.executionUnsubscribe(getActivity(), token, subscription.Id, unsubscribeResponse);
        else if(subscription.getClass() == ServizioChangesSubscription.class)
            ServiceInterface.changesUnsubscribe(getActivity(), token, subscription.Id, unsubscribeResponse);
    }

    /**
     * At most one progress dialog is tracked, because showing a new one dismisses the previous
     * one.
     */
    private AlertDialog mProgressDialog;
    private void showProgressDialog(int layout, String message)
    {
        dismissProgressDialog();

        // The layout must contain a TextView with id message, which receives the text.
        View bodyView = LayoutInflater.from(getActivity()).inflate(layout, null);
        TextView textView = (TextView)bodyView.findViewById(R.id.message);
        textView.setText(message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(bodyView);
        // Not cancelable, so back cannot close it; only dismissProgressDialog does.
        dialogBuilder.setCancelable(false);
        mProgressDialog = dialogBuilder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            // Cleared so that repeated calls do nothing.
            mProgressDialog = null;
        }
    }

    /**
     * A null listener still gives an Ok button, which then only closes the dialog.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener onClickListener)
    {
        Context context = getActivity();
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", onClickListener)
                .create();

        dialog.show();
    }

    /**
     * Sectioned adapter backed by two parallel lists indexed by position. At a header position
     * mItems holds an empty placeholder subscription and mHeaders holds the title; at a row
     * position mHeaders holds an empty string. sectionHeader stores the header positions for the
     * view-type lookup, and this mItems shadows the fragment's field.
     */
    private class AdapterServiziSubscriptions extends BaseAdapter {
        private final Context mContext;
        private ArrayList<ServizioSubscription> mItems = new ArrayList<>();
        private ArrayList<String> mHeaders = new ArrayList<>();

        /**
         * View types must run from 0 to getViewTypeCount() minus one, which gives two types here.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int mResource = R.layout.cell_news_subscription;

        private LayoutInflater mInflater;

        private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

        public AdapterServiziSubscriptions(Context context)
        {
            mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final ServizioSubscription item) {
            mItems.add(item);
            mHeaders.add("");
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final String item) {
            mItems.add(new ServizioSubscription());
            mHeaders.add(item);
            // The header's index is the position just appended. For example, it is 0 for the first
            // header and 3 after a header and two rows.
            sectionHeader.add(mItems.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions recorded by addSectionHeaderItem are separators, and every other position
            // is a subscription row.
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ServizioSubscription getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is rebuilt.
            return position;
        }

        /**
         * Caches a row's views in its tag. The button stays null for header rows.
         */
        public class ViewHolder {
            public TextView textView;
            public ImageButton button;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String result = null;
            ViewHolder holder;
            int rowType = getItemViewType(position);

            View view = convertView;
            // ListView passes back only a convertView of the same view type, so a recycled view's
            // holder matches rowType.
            if (view == null) {
                holder = new ViewHolder();

                switch (rowType) {
                    case TYPE_ITEM:
                        view = mInflater.inflate(mResource, null);
                        holder.textView = (TextView)view.findViewById(R.id.descrizione);
                        holder.button = (ImageButton)view.findViewById(R.id.buttonRemove);
                        break;
                    case TYPE_SEPARATOR:
                        view = mInflater.inflate(R.layout.header_list_subscriptions, null);
                        holder.textView = (TextView) view.findViewById(R.id.textSeparator);
                        break;
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            switch (rowType) {
                case TYPE_ITEM:
                    result = mItems.get(position).toString();
                    // The listener is set on every bind so that a recycled row points at its
                    // current position instead of the one it was created for.
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the adapter's own list, so the position indexes the
                            // sectioned list including its headers.
                            onServizioSubscriptionRemove(mItems.get(position));
                        }
                    });
                    break;
                case TYPE_SEPARATOR:
                    result = mHeaders.get(position);
                    break;
            }
            holder.textView.setText(result);
            return view;
        }

        /**
         * Resets all three structures together to keep them aligned. Callers must notify
         * afterwards.
         */
        public void clear()
        {
            mItems.clear();
            mHeaders.clear();
            sectionHeader.clear();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu that holds the info item handled below.
        inflater.inflate(R.menu.menu_registrazione, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_info)
        {
            // The info dialog shows a bundled HTML page in a WebView. Its Ok listener does
            // nothing, so pressing it only closes the dialog.
            WebView webView = (WebView)LayoutInflater.from(getActivity()).inflate(R.layout.inc_webview, null);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Informazioni")
                    .setView(webView)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            webView.loadUrl("file:///android_asset/eula_sottoscrizioni.html");

            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
