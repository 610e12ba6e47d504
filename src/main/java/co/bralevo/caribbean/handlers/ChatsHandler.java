/*
 * Loads the signed-in user's chat messages and shows them grouped into a RecyclerView on the
 * ChatsFragment, and handles navigation away from that list. The constructor reads the stored user
 * JSON, wires an adapter to a shared list and starts SearchChatsAsyncTask. That task sends a
 * delimited request built from the user code, session id and current date, then passes the reply
 * to procesarMensajes. procesarMensajes splits the reply into Message records, groups them into
 * chats and refills the shared list. Item clicks open a MessageFragment for the tapped chat, and
 * the view click returns to BroadcastFragment.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.adapters.ChatsAdapter;
import co.bralevo.caribbean.fragments.BroadcastFragment;
import co.bralevo.caribbean.fragments.ChatsFragment;
import co.bralevo.caribbean.fragments.MessageFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment's rvChats and context must already be set when this is constructed, because the
 * constructor uses them straight away.
 */
public class ChatsHandler implements ChatsAdapter.OnItemClickListener, View.OnClickListener {

    private ChatsFragment objFragment;
    /**
     * Parsed from saved preferences; the CODIGO_USUARIO and ID_SESSION keys are read for the
     * request, and CODIGO_USUARIO is also compared with each message's sender.
     */
    private JSONObject jsDataUser;

    /**
     * Holds one top-level Message per chat, each carrying its grouped messages in getLsMensajes();
     * the same instance is handed to the adapter and procesarMensajes refills it in place before
     * notifying the adapter.
     */
    private List<Message> lsChats;
    private ChatsAdapter objAdapter;

    /**
     * Cast to MainActivity in both click handlers, so the host activity must be a MainActivity.
     */
    private Activity activity;
    private String TAG = "TAG." + ChatsHandler.class.getSimpleName();

    public ChatsHandler(ChatsFragment objInterface) {
        try {
            this.objFragment = objInterface;
            activity        = objInterface.getActivity();
            // If the stored text is not valid JSON the constructor jumps to the catch below, so no
            // adapter is attached and no search is started.
            String dataUser = Utilities.getDataUserPreferences(objInterface.context);
            jsDataUser      = new JSONObject(dataUser);

            lsChats     = new ArrayList<>();
            objAdapter  = new ChatsAdapter(objInterface.context, lsChats);
            objAdapter.setOnItemClickListener(this);

            this.objFragment.rvChats.setAdapter(objAdapter);
            this.objFragment.rvChats.setLayoutManager(new LinearLayoutManager(objInterface.context));

            // Started last, so the adapter and layout manager are in place before results arrive;
            // the current date from Utilities.getDate() becomes the task's single argument.
            SearchChatsAsyncTask objAsyncTask = new SearchChatsAsyncTask();
            objAsyncTask.execute(Utilities.getDate());
        } catch(Exception e) {
            Utilities.showAlertDialog(objInterface.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // back to broadcast fragment
        ((MainActivity) activity).getSupportFragmentManager().popBackStack();

        FragmentTransaction transaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.frame_container, new BroadcastFragment());
        transaction.commit();
    }

    @Override
    public void onItemClick(ChatsAdapter.ViewHolder holder, int position, int idView) {
        // Only taps on the cvChat view open a message; other view ids fall through and do nothing.
        switch (idView) {
            case R.id.cvChat:
                try {
                    // position indexes the grouped list, so the opened Message is the chat's first
                    // message and still carries its full getLsMensajes() thread.
                    Message objMessage = lsChats.get(position);

                    FragmentTransaction transaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                    MessageFragment fragment = MessageFragment.newInstance(objMessage);
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    transaction.replace(R.id.frame_container, fragment);
                    transaction.commit();
                }
                catch(Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    Utilities.showAlertDialog(objFragment.context, e.getMessage());
                }
                break;
        }
    }

    /** listar mensajes a mis sucursales  */
    private class SearchChatsAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_message));
                }
            });
        }
        @Override
        protected Object doInBackground(String... strings) {
            try {
                Connection objConnection = new Connection(objFragment.context);

                // Request layout is service code, record separator, then user code, session id and
                // date joined by the field separator.
                String mensaje = Services.CONSULTAR_MENSAJES_PARA_PUNTOS_VENTA + Constants.SEPARADOR_REGISTRO
                        + jsDataUser.getString("CODIGO_USUARIO")
                        + Constants.SEPARADOR_CAMPO
                        + jsDataUser.getString("ID_SESSION")
                        + Constants.SEPARADOR_CAMPO
                        + strings[0];

                return objConnection.sendTransaction(mensaje);
            }
            catch(Exception e) {
                // The exception is returned as a value rather than thrown, so onPostExecute can
                // turn it into an error message through MessageError.validateTypeError.
                return e;
            }
        }
        @Override
        protected void onPostExecute(Object objResponse) {
            try {
                // Dismissed before validation so the progress dialog closes on both the error path
                // and the success path.
                Utilities.dismiss();

                String errMessage = MessageError.validateTypeError(objResponse);
                if (!Utilities.isEmpty(errMessage)) {
                    Utilities.showAlertDialog(objFragment.context, errMessage);
                }
                else
                    procesarMensajes(objResponse.toString());
            }
            catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private void procesarMensajes(String response) throws AppException {
        try {
            // Cleared up front; when the reply holds no records the list stays empty and the
            // adapter is not notified.
            lsChats.clear();

            MessageError objError = new MessageError(response);
            // A failed reply shows the error description from MessageError instead of parsing
            // records.
            if (objError.esExitosa()) {
                // Records start after the first two characters, and only replies longer than three
                // characters are parsed.
                if (response.length() > 3) {
                    String data = response.substring(2);

                    Parser objParserAux = new Parser(data, Constants.SEPARADOR_REGISTRO);
                    List<Message> lsAuxMsg = new ArrayList<>();

                    boolean success;
                    while (objParserAux.hasMoreTokens()) {
                        success = false;
                        Parser objParser = new Parser(objParserAux.nextString(), Constants.SEPARADOR_CAMPO);

                        Message objMessage = new Message();
                        objMessage.setIdMessage(objParser.nextString());
                        objMessage.setDate(objParser.nextString());
                        // Keeps the first five characters, so "14:35:20" becomes "14:35"; a
                        // shorter value throws and ends in the alert below.
                        String objHour = objParser.nextString().substring(0, 5);
                        objMessage.setHour(objHour);
                        objMessage.setSubject(objParser.nextString());
                        objMessage.setDescription(objParser.nextString());
                        objMessage.setSenderMessage(objParser.nextString());
                        objMessage.setSender(objParser.nextString());
                        objMessage.setPointSale(objParser.nextString());
                        objMessage.setBusinessName(objParser.nextString());
                        objMessage.setAnswer(objParser.nextString());
                        objMessage.setRead(objParser.nextString());
                        objMessage.setChat(objParser.nextString());
                        objMessage.setIdFather(objParser.nextString());
                        Log.e(TAG, "PARSEO id - " + objMessage.getIdMessage() + " idfather " + objMessage.getIdFather());

                        // A message joins every existing group whose chat id matches, or every
                        // group if its point of sale is not "-1". With records (chat 7, -1), (chat
                        // 7, -1), (chat 9, -1), (chat 3, 12), the second joins group 0, the third
                        // starts group 1, and the fourth joins both.
                        if (lsAuxMsg.size() != 0) {
                            boolean titleMainMessage = true;
                            for (int i = 0; lsAuxMsg.size() > i; i++) {
                                Message objAuxMessage = lsAuxMsg.get(i);

                                Log.e(TAG, "idmessagelist " + objAuxMessage.getIdMessage() + " idfather " + objMessage.getIdFather() + " pointsale " + objMessage.getPointSale());
                                if (objAuxMessage.getChat().equals(objMessage.getChat()) || !objMessage.getPointSale().equals(String.valueOf(-1))) {

                                    // For each incoming message, only the first matching group
                                    // sent by the current user takes the new message's sender
                                    // label; titleMainMessage blocks further changes.
                                    if (objAuxMessage.getSender().equals(jsDataUser.getString("CODIGO_USUARIO")) && titleMainMessage) {
                                        objAuxMessage.setSenderMessage(objMessage.getSenderMessage());
                                        titleMainMessage = false;
                                    }

                                    Log.e(TAG, "se va añadir al chat " + i);
                                    objAuxMessage.getLsMensajes().add(objMessage);
                                    lsAuxMsg.set(i, objAuxMessage);
                                    success = true;
                                }
                            }
                        }
                        // An unmatched message starts a new chat whose own thread list begins with
                        // itself, labelled as an admin message when the current user sent it.
                        if (!success) {
                            // message starts a new chat
                            if (objMessage.getSender().equals(jsDataUser.getString("CODIGO_USUARIO")))
                                objMessage.setSenderMessage(objFragment.context.getString(R.string.lbl_admin_message));

                            ArrayList<Message> lsAuxMsgRes = new ArrayList<>();
                            lsAuxMsgRes.add(objMessage);
                            objMessage.setLsMensajes(lsAuxMsgRes);
                            lsAuxMsg.add(objMessage);
                        }
                    }
                    // The empty-state text is hidden and the list shown only when at least one
                    // chat was built.
                    if (lsAuxMsg.size() > 0) {
                        objFragment.tvMessage.setVisibility(View.GONE);
                        objFragment.rvChats.setVisibility(View.VISIBLE);
                        lsChats.addAll(lsAuxMsg);
                        objAdapter.notifyDataSetChanged();
                    }
                }
            }
            else
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }
        catch(Exception e) {
            // Parsing failures, including missing fields or a short hour value, end here as an
            // alert.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }
}
