/*
 * Runs the login screen against ServidorDeTeste, whose user table is reset to two users before the
 * screen starts. The user list fills in after the click rather than at once, so the test waits
 * with esperar before reading it. A wrong password clears the field; a right one stores the user's
 * code in COMANDAS_CA preferences, starts ComandasActivity and finishes. When no server answers,
 * the error dialog's positive button opens the branch editor.
 */
package br.com.galnoro.comandasca

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.galnoro.comandasca.activity.ComandasActivity
import br.com.galnoro.comandasca.activity.EditarFilialActivity
import br.com.galnoro.comandasca.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Logging in against the server's users. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun loginListsUsersRefusesAWrongPasswordAndOpensTheComandas() {
        // use closes the server even when an assertion fails.
        ServidorDeTeste().use { servidor ->
            servidor.sql("DELETE FROM usuarios_db",
                "INSERT INTO usuarios_db (codigo, usuario, senha, permissao) VALUES ('1', 'ANA', 'abc', 'G')",
                "INSERT INTO usuarios_db (codigo, usuario, senha, permissao) VALUES ('2', 'BIA', 'xyz', 'G')")
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            activity.findViewById<TextView>(R.id.textUsuarioLogin).performClick()
            val lista = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvUsuariosLogin)
            esperar { lista.visibility == View.VISIBLE && activity.findViewById<View>(R.id.progressUsuariosLogin).visibility == View.GONE }
            assertEquals(2, lista.adapter!!.itemCount)
            // Row 1 is BIA, the second user inserted.
            clicarItem(lista, 1, R.id.cardSimpleTextAdapter)
            assertEquals("BIA", activity.findViewById<TextView>(R.id.textUsuarioLogin).text.toString())

            val senha = activity.findViewById<EditText>(R.id.editSenhaLogin)
            // abc is ANA's password, so BIA is refused and the field emptied.
            senha.setText("abc")
            activity.findViewById<Button>(R.id.btnEntrarLogin).performClick()
            dialogoCom("Senha Incorreta").pressionar()
            assertEquals("", senha.text.toString())

            // BIA's stored password is xyz; the test expects XYZ to succeed, so letter case does
            // not matter in the comparison.
            senha.setText("XYZ")
            activity.findViewById<Button>(R.id.btnEntrarLogin).performClick()
            assertEquals(ComandasActivity::class.java.name, iniciada(activity))
            assertTrue(activity.isFinishing)
            assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE)
                .getString("codigoUsuario", ""))
        }
    }

    @Test
    fun withoutServerTheBranchSettingsAreOffered() {
        // The test server is opened and closed before the screen starts; the expected error names
        // the loopback IP and port 6262 and asks whether to configure the branch.
        ServidorDeTeste().close()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.textUsuarioLogin).performClick()
        esperar { ultimoDialogoOuNulo()?.isShowing == true }
        dialogoCom("Erro ao conectar ao servidor:\n\nIP (127.0.0.1) incorreto, porta 6262 bloqueada ou ADS Server não iniciado" +
            "\nDeseja configurar a filial?").pressionar(DialogInterface.BUTTON_POSITIVE)
        assertEquals(EditarFilialActivity::class.java.name, iniciada(activity))
    }
}
