/*
 * Shows the messages screen. It sets the host MainActivity's title, enables its drawer, inflates
 * the chat list layout and gives a ChatsHandler this fragment. That handler also listens to the
 * broadcast button.
 */
package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.ChatsHandler;
import co.bralevo.caribbean.help.Utilities;

public class ChatsFragment extends Fragment {

    public TextView tvMessage;
    public RecyclerView rvChats;
    public FloatingActionButton faBroadcast;

    public Context context;
    public FragmentManager fragment;

    public BroadcastFragment objFragmentBroadcast;

    public ChatsHandler objHandler;

    public ChatsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            // The host must be a MainActivity for these casts; otherwise they throw, and the catch
            // reports the error in a dialog.
            view = inflater.inflate(R.layout.fragment_chats, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.nav_drawer_title_messages));
            ((MainActivity) getActivity()).changeStateDrawer(true);
            context = getActivity();
            fragment = getActivity().getFragmentManager();
            init(view);

        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;
    }

    private void init(View v) {
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);

        rvChats = (RecyclerView) v.findViewById(R.id.rvChats);

        faBroadcast = (FloatingActionButton) v.findViewById(R.id.faBroadcast);

        // The handler is built from this fragment after the views are found, so it can reach
        // tvMessage, rvChats and faBroadcast through the public fields.
        objHandler = new ChatsHandler(this);

        faBroadcast.setOnClickListener(objHandler);
    }

}
