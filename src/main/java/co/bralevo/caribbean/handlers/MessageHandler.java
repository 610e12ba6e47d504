/*
 * Shows one message thread in a list and lets the user reply to it. The constructor copies the
 * thread's messages into the adapter's list, may lock the input, and sends a mark-as-read request
 * for the chat. A send click checks the text, builds a Message whose id follows the thread's last
 * id, and posts it in the background. Only when the server accepts it is the message appended to
 * the list and scrolled into view. The fields objSend and nuIdFatherMessage carry the built
 * message from validate to the send task.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.MessageListAdapter;
import co.bralevo.caribbean.fragments.MessageFragment;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageHandler implements View.OnClickListener {


    private MessageFragment objFragment;
    private Activity activity;
    private MessageListAdapter objAdapter;
    private Message objSend;
    private List<Message> lsMessage;
    private JSONObject jsDataUser;
    private Message objMessage;
    /**
     * Id of the thread's last message; validate sets it and the send task sends it as the reply's
     * parent id.
     */
    private int nuIdFatherMessage;
    private String TAG = "TAG.MessageHandler";

    /**
     * init runs before the mark-read task, so the list shows even if that request fails. A failure
     * to parse the preferences skips both and only shows an alert.
     */
    public MessageHandler(MessageFragment fragment, Message message) {
        super();

        try {
            objFragment = fragment;
            objMessage = message;
            lsMessage = new ArrayList<>();
            activity = objFragment.getActivity();
            String usuario = Utilities.getDataUserPreferences(fragment.context);
            jsDataUser = new JSONObject(usuario);
            init();
            new MarkReadMessageAsyncTask().execute();
        } catch (Exception ex) {
            Utilities.showAlertDialog(fragment.context, ex.getMessage());
        }
    }

    /**
     * The adapter is bound to lsMessage before the list is filled; because it holds that same
     * list, notifyDataSetChanged at the end shows the added items.
     */
    public void init() {
        Log.e(TAG, "cuantos mensajes 1 hay " + lsMessage.size());
        objAdapter = new MessageListAdapter(objFragment.context, lsMessage);
        objFragment.rvMessageList.setAdapter(objAdapter);
        objFragment.rvMessageList.setLayoutManager(new LinearLayoutManager(activity));
        lsMessage.addAll(objMessage.getLsMensajes());
        Log.e(TAG, "cuantos mensajes 2 hay " + lsMessage.size());

        // When the first message's answer flag equals Constants.FALSE_ESPANOL, the thread takes no
        // replies, so the text field and send button are disabled; an empty thread stays open.
        if (lsMessage.size() > 0 && lsMessage.get(0).getAnswer().equals(Constants.FALSE_ESPANOL)) {
            objFragment.etChat.setEnabled(false);
            objFragment.btnChatSend.setEnabled(false);
        }
        objAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the send button is handled; other ids fall through with no effect.
            switch (view.getId()) {
                case R.id.btnChatSend:
                    validate();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    private void validate() {
        boolean todoBien = true;
        try {
            // Accents are stripped before the empty check and before sending.
            String sbMessage = Utilities.sinTildes(objFragment.etChat.getText().toString());

            String usuario = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(usuario);

            if (Utilities.isEmpty(sbMessage)) {
                objFragment.etChat.setError(objFragment.getString(R.string.msj_campo_requerido));
                todoBien = false;
            }


            if (todoBien) {
                // Line breaks are sent as <br> tags, e.g. lines a and b become a<br>b.
                sbMessage = sbMessage.replace("\n", "<br>");
                objSend = new Message();
                // The parent id comes from the original thread list, not lsMessage, so replies
                // sent in this session do not change it. A last id of 41 gives parent 41 and new
                // id 42. An empty thread or a non-numeric id throws and ends in the alert below.
                nuIdFatherMessage = Integer.parseInt(objMessage.getLsMensajes().get(objMessage.getLsMensajes().size() - 1).getIdMessage());
                objSend.setIdMessage(String.valueOf(nuIdFatherMessage + 1));
                Log.e(TAG, "setIdMessage " + objSend.getIdMessage());
                objSend.setDescription(sbMessage);
                objSend.setDate(Utilities.getDate());
                // Keeps only the first five characters of the current hour text.
                objSend.setHour(Utilities.getHora().substring(0, 5));
                objSend.setSender(jsDataUser.getString("CODIGO_USUARIO"));
                new SendMessageAsyncTask().execute();
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    private class SendMessageAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.send_message));
                }
            });
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                // Request fields in order: user code, session id, company id, -1, point-of-sale
                // id, sender, subject, description, false and the parent id.
                String respuesta = Services.ENVIAR_MENSAJERIA_REMITENTE + Constants.SEPARADOR_REGISTRO;
                respuesta += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_EMPRESA") + Constants.SEPARADOR_CAMPO;
                respuesta += String.valueOf(-1) + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_PUNTO_VENTA") + Constants.SEPARADOR_CAMPO;
                respuesta += objSend.getSender() + Constants.SEPARADOR_CAMPO;
                respuesta += objSend.getSubject() + Constants.SEPARADOR_CAMPO;
                respuesta += objSend.getDescription() + Constants.SEPARADOR_CAMPO;
                respuesta += String.valueOf(false) + Constants.SEPARADOR_CAMPO;
                respuesta += String.valueOf(nuIdFatherMessage);
                return connection.sendTransaction(respuesta);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object salida) {
            try {
                Utilities.dismiss();

                String error = MessageError.validateTypeError(salida);

                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    // The input is cleared and the locally built message appended only on success,
                    // so a failed send keeps the typed text for another try.
                    objFragment.etChat.setText("");
                    lsMessage.add(objSend);
                    objAdapter.notifyItemInserted(lsMessage.size() - 1);
                    objFragment.rvMessageList.scrollToPosition(lsMessage.size() - 1);
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    private class MarkReadMessageAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_message));
                }
            });
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                String respuesta = Services.MARCAR_MENSAJES_LEIDOS + Constants.SEPARADOR_REGISTRO;
                respuesta += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                // Marks the whole chat as read by its chat value. Success needs no UI change, so
                // onPostExecute only reports errors.
                respuesta += objMessage.getChat();
                return connection.sendTransaction(respuesta);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object salida) {
            try {
                Utilities.dismiss();
                String error = MessageError.validateTypeError(salida);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }
}
