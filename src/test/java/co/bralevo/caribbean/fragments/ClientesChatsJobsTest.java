/*
 * Covers the loyalty client form and the message screens. @Before logs in as a seller for every
 * test. The client tests open the clients screen from the drawer and look clients up by document.
 * The chat tests reach the inbox from the header icon, open a thread by its row and read rows
 * through filas(). Screens change asynchronously, so each step waits on the current screen's type
 * and on the host's busy flag.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Loyalty clients and messages: inbox and thread, reply, new message. */
@RunWith(RobolectricTestRunner.class)
public class ClientesChatsJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void login() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The texts of a list's rows. */
    private List<String> filas(RecyclerView lista) {
        // The condition never holds, so the wait runs the full 100 ms and gives the list time to
        // bind its rows before they are read.
        host.waitFor(() -> false, 100);
        return host.visibleTexts(lista);
    }

    /** Types a document and leaves the field, as the seller does to look the client up. */
    private void buscarCliente(ClientesFragment pantalla, String documento) {
        pantalla.etClienteDocumento.requestFocus();
        pantalla.etClienteDocumento.setText(documento);
        // Moving focus to the names field is what leaves the document field; the lookup then runs
        // in the background.
        pantalla.etClienteNombres.requestFocus();
        host.waitFor(() -> !host.busy(), 15000);
    }

    @Test
    public void sellerRegistersALoyaltyClient() throws Exception {
        host.drawer(R.id.nav_clientes);
        ClientesFragment pantalla = (ClientesFragment) host.screen();
        buscarCliente(pantalla, "40212345678");
        assertTrue(host.waitFor(() -> host.alertText() != null, 5000));
        // An unknown document raises an alert and leaves the form open for entering a new client.
        assertEquals("No existe un cliente con el documento 40212345678", host.alertText());

        pantalla.etClienteNombres.setText("Ana");
        pantalla.etClienteApellidos.setText("Perez");
        pantalla.etClienteFechaNacimiento.performClick();
        host.pickDate("date_resultados", LocalDate.of(1990, 5, 7));
        // The picked date shows the month unpadded and the day padded: 7 May 1990 becomes
        // 1990-5-07.
        assertEquals("1990-5-07", pantalla.etClienteFechaNacimiento.getText().toString());
        pantalla.etClienteDireccion.setText("Calle 1");
        pantalla.etClienteTelefono.setText("8095551234");
        pantalla.etClienteCorreo.setText("ana.perez@correo.com");
        // The user name is filled in from the part of the e-mail before the @.
        assertEquals("ana.perez", pantalla.etClienteUsuarios.getText().toString());
        // Index 1 of the document type spinner is Pasaporte, as the reload below confirms.
        pantalla.spnClienteTipoDocumento.setSelection(1);

        pantalla.btnClienteGuardar.performClick();
        // Saving opens a data-treatment dialog; accepting it without ticking the box marks the box
        // with an error and saves nothing.
        CheckBox acepto = host.dialog().findViewById(R.id.chkTratamientoDatos);
        host.press(android.R.id.button1);
        assertEquals("Campo requerido", String.valueOf(acepto.getError()));
        acepto.setChecked(true);
        host.press(android.R.id.button1);
        host.waitDone();
        // A successful save clears the form.
        assertEquals("", pantalla.etClienteNombres.getText().toString());

        host.waitFor(() -> host.alertText() == null, 5000);
        // Looking the document up again brings back the saved fields together with an assigned id.
        buscarCliente(pantalla, "40212345678");
        assertEquals("Ana", pantalla.etClienteNombres.getText().toString());
        assertEquals("1990-5-07", pantalla.etClienteFechaNacimiento.getText().toString());
        assertEquals("Pasaporte", pantalla.spnClienteTipoDocumento.getSelectedItem().toString());
        assertEquals("ana.perez", pantalla.etClienteUsuarios.getText().toString());
        assertFalse(pantalla.etClienteId.getText().toString().isEmpty());
    }

    @Test
    public void clientFormRefusesShortNamesMinorsAndBadEmails() {
        host.drawer(R.id.nav_clientes);
        ClientesFragment pantalla = (ClientesFragment) host.screen();
        pantalla.etClienteDocumento.setText("40212345678");
        pantalla.etClienteNombres.setText("Al");
        pantalla.etClienteApellidos.setText("Perez");
        // A birth date exactly 17 years ago makes the client a minor.
        pantalla.etClienteFechaNacimiento.setText(java.time.LocalDate.now().minusYears(17).toString());
        pantalla.etClienteDireccion.setText("Calle 1");
        pantalla.etClienteTelefono.setText("8095551234");
        pantalla.etClienteCorreo.setText("ana@correo");
        // All three errors appear at once and no consent dialog opens; the valid surname gets no
        // error.
        pantalla.btnClienteGuardar.performClick();
        assertEquals("Mínimo 3 caracteres", String.valueOf(pantalla.etClienteNombres.getError()));
        assertEquals("Debe ser mayor de edad", String.valueOf(pantalla.etClienteFechaNacimiento.getError()));
        assertEquals("Correo inválido", String.valueOf(pantalla.etClienteCorreo.getError()));
        assertNull(pantalla.etClienteApellidos.getError());
        assertNull(host.dialog());
    }

    private ChatsFragment bandeja() {
        host.header(R.id.ivMessage);
        // The screen type alone is not enough: the inbox loads its chats after it appears, so the
        // host must also be idle.
        host.waitFor(() -> host.screen() instanceof ChatsFragment && !host.busy(), 15000);
        return (ChatsFragment) host.screen();
    }

    private MessageFragment abrirChat(ChatsFragment chats, int fila) {
        filas(chats.rvChats);
        // filas runs first so the rows exist before the row at index fila is clicked.
        chats.rvChats.getChildAt(fila).performClick();
        host.waitFor(() -> host.screen() instanceof MessageFragment && !host.busy(), 15000);
        return (MessageFragment) host.screen();
    }

    @Test
    public void sellerReadsTheAdministrationMessage() throws Exception {
        ChatsFragment chats = bandeja();
        // With chats present, the inbox's message view is gone.
        assertEquals(View.GONE, chats.tvMessage.getVisibility());
        // The row shows the first message cut short and ending in " ...".
        assertTrue(filas(chats.rvChats).contains("Bienvenido al sistema de ventas. Responda ..."));

        MessageFragment hilo = abrirChat(chats, 0);
        assertEquals("ADMINISTRACION", ((android.support.v7.app.AppCompatActivity) host.activity).getSupportActionBar().getTitle());
        assertTrue(filas(hilo.rvMessageList).contains(
                "Bienvenido al sistema de ventas. Responda este chat para contactar a soporte."));
        List<?> mensajes = (List<?>) AppHost.field(host.server, "estado", "mensajes");
        // Opening the thread marks the first stored message as read in the server's state.
        assertEquals(true, AppHost.field(mensajes.get(0), "leido"));
    }

    @Test
    public void sellerRepliesInTheThread() throws Exception {
        MessageFragment hilo = abrirChat(bandeja(), 0);
        hilo.btnChatSend.performClick();
        // An empty reply is refused with a field error.
        assertEquals("Campo requerido", String.valueOf(hilo.etChat.getError()));

        hilo.etChat.setText("¿Cómo anulo?\nGracias");
        hilo.btnChatSend.performClick();
        host.waitFor(() -> !host.busy(), 15000);
        // A sent reply clears the input.
        assertEquals("", hilo.etChat.getText().toString());

        host.activity.onBackPressed();
        host.waitFor(() -> host.screen() instanceof ChatsFragment && !host.busy(), 15000);
        hilo = abrirChat((ChatsFragment) host.screen(), 0);
        // The reply comes back as stored: the ¿ is dropped, ó becomes o and the newline becomes
        // <br>.
        assertTrue(filas(hilo.rvMessageList).contains("Como anulo?<br>Gracias"));
    }

    @Test
    public void sellerWritesToTheAdministrator() {
        ChatsFragment chats = bandeja();
        chats.faBroadcast.performClick();
        host.waitFor(() -> host.screen() instanceof BroadcastFragment, 5000);
        BroadcastFragment nuevo = (BroadcastFragment) host.screen();
        nuevo.btnEnviarBroadcast.performClick();
        // Both subject and description are required.
        assertEquals("Campo requerido", String.valueOf(nuevo.etSubject.getError()));
        assertEquals("Campo requerido", String.valueOf(nuevo.etDescription.getError()));

        nuevo.etSubject.setText("Papel");
        nuevo.etDescription.setText("Se acabó el papel");
        nuevo.btnEnviarBroadcast.performClick();
        host.waitFor(() -> host.screen() instanceof ChatsFragment && !host.busy(), 15000);
        assertEquals("Proceso exitoso", host.snackbar());
        List<String> bandeja = filas(((ChatsFragment) host.screen()).rvChats);
        assertTrue(bandeja.contains("Papel"));
        // The inbox shows the new message with its accent removed.
        assertTrue(bandeja.contains("Se acabo el papel"));
    }
}
