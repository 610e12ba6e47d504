package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.MessageHandler;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Message;

/**
 * LLena la lista de de mensajes
 */
public class MessageFragment extends Fragment {

    //Muestra la lista de Mensajes
    public RecyclerView rvMessageList;

    //ImageButton para Enviar un mensaje
    public ImageButton btnChatSend;

    //Editex para escribir el mensaje
    public EditText etChat;
    /**
     * Bundle key under which newInstance stores the Message and onCreateView reads it back. Both
     * must use this same key.
     */
    private static final String MESSAGE_LIST = "message_list";
    public static final String TAG = "MessageFragment";

    //Variable de instancia de la Clase
    private Message objMessage;

    //Instancia del Handler
    private MessageHandler objHandler;

    //Contexto Principal
    public Context context;

    //Constructor Vacio
    public MessageFragment() {
    }

    /**
     * The Message travels in the arguments Bundle, so a fragment rebuilt by the system still gets
     * it. Create this fragment through this method, because onCreateView reads the argument
     * unconditionally.
     */
    public static MessageFragment newInstance(Message objMesage) {
        MessageFragment messageFragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(MESSAGE_LIST, objMesage);
        messageFragment.setArguments(args);
        return messageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vista = null;
        try {
            objMessage = (Message) this.getArguments().getSerializable(MESSAGE_LIST);
            vista = inflater.inflate(R.layout.fragment_list_message, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(objMessage.getSenderMessage());
            ((MainActivity) getActivity()).changeStateDrawer(false);


            this.context = getActivity();
            // init must follow the read of objMessage, because MessageHandler is built with it.
            init(vista);
        } catch (Exception e) {
            Utilities.showAlertDialog(this.context, e.getMessage());
        }
        return vista;
    }

    /**
     * Inicializar los componentes graficos
     *
     * @param vista de la pantalla
     */
    private void init(View vista) {

        rvMessageList = (RecyclerView) vista.findViewById(R.id.rvMessageList);
        btnChatSend = (ImageButton) vista.findViewById(R.id.btnChatSend);
        etChat = (EditText) vista.findViewById(R.id.etChat);

        //Asigna el listener al Boton para enviar el mensaje
        objHandler = new MessageHandler(this, objMessage);
        btnChatSend.setOnClickListener(objHandler);

    }

}
