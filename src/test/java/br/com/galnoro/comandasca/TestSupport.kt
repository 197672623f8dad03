package br.com.galnoro.comandasca

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.model.Filial
import com.torvilin.jdbc.advantage.StandInServer
import java.net.InetAddress
import java.sql.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The dialog the app showed last, with the main looper run first. */
fun ultimoDialogo(): AlertDialog {
    // Runs pending main-thread work first, so a dialog posted just before is already shown.
    ShadowLooper.idleMainLooper()
    val dialog: Dialog? = ShadowDialog.getLatestDialog()
    assertNotNull("no dialog shown", dialog)
    return dialog as AlertDialog
}

fun AlertDialog.mensagem(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Presses a button of the dialog (BUTTON_NEUTRAL is "Ok" in Mensagens.alertDialog). */
fun AlertDialog.pressionar(botao: Int = DialogInterface.BUTTON_NEUTRAL) {
    getButton(botao).performClick()
    // Runs what the button's listener posted, such as starting another activity.
    ShadowLooper.idleMainLooper()
}

/** Runs the main looper until the condition holds, for screens that work on a background coroutine. */
fun esperar(segundos: Int = 30, condicao: () -> Boolean) {
    // Gives up with IllegalStateException after the deadline instead of hanging the suite.
    val fim = System.currentTimeMillis() + segundos * 1000L
    while (!condicao()) {
        check(System.currentTimeMillis() < fim) { "condition not reached in $segundos s" }
        ShadowLooper.idleMainLooper()
        // Sleeps briefly so the background coroutine can progress between looper runs.
        Thread.sleep(10)
    }
    // Runs the looper once more, so work posted as the condition became true is done too.
    ShadowLooper.idleMainLooper()
}

/** Lays a list out on a phone-sized area, so its items have views. */
fun dispor(lista: RecyclerView): RecyclerView {
    // A RecyclerView creates no item views until it is measured and laid out. 1080 × 1920 fits the
    // test lists.
    lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    lista.layout(0, 0, 1080, 1920)
    return lista
}

/** Lays a list out and clicks the view [id] of its item at [posicao]. */
fun clicarItem(lista: RecyclerView, posicao: Int, id: Int, longo: Boolean = false) {
    // Fails with a NullPointerException if the position has not been laid out.
    val item = dispor(lista).findViewHolderForAdapterPosition(posicao)!!.itemView.findViewById<View>(id)
    if (longo) item.performLongClick() else item.performClick()
    ShadowLooper.idleMainLooper()
}

/** A dialog that is showing now and carries the given message. */
fun dialogoCom(mensagem: String): AlertDialog {
    val dialog = ultimoDialogo()
    assertEquals(mensagem, dialog.mensagem())
    assertTrue(dialog.isShowing)
    return dialog
}

fun salvarFilial(codigo: String = "1", servidor: String = "127.0.0.1", caminho: String = "C:\\dados", timeout: Int = 30) =
    FilialDAO(RuntimeEnvironment.getApplication()).salvar(Filial(null, codigo, "Centro", servidor, caminho, timeout))

/**
 * Robolectric removes the intent it returns, so a second call gives the next one or null.
 */
fun iniciada(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/**
 * The stand-in server on this machine's port 6262, where the app's Connection looks, with the
 * app's user and catalog, and a branch pointing at it in the preferences.
 */
class ServidorDeTeste : java.io.Closeable {
    /**
     * Only one instance can hold port 6262 at a time, so close it before starting another.
     */
    private val servidor = StandInServer(InetAddress.getByName("127.0.0.1"), 6262,
        mapOf("adssys" to "YOUR_DB_PASSWORD"), listOf("C:\\dados\\comandas_ca.add"), null, false)

    init {
        // commit writes synchronously, so an activity built right after reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE).edit()
            .putString("servidorFilial", "127.0.0.1").putString("caminhoFilial", "C:\\dados")
            .putInt("timeoutFilial", 20).putString("codigoUsuario", "1").commit()
    }

    /** Runs statements through the driver, as the app does, and returns the last update count. */
    fun sql(vararg comandos: String): Int =
        conectar().use { c -> comandos.map { c.createStatement().executeUpdate(it) }.lastOrNull() ?: 0 }

    /** The first column of each row of a query. */
    fun consulta(query: String): List<String?> {
        conectar().use { c ->
            val rs = c.createStatement().executeQuery(query)
            val linhas = mutableListOf<String?>()
            while (rs.next()) linhas.add(rs.getString(1))
            return linhas
        }
    }

    /**
     * Loading the class lets DriverManager find the driver. The catalog path matches the one given
     * to the server.
     */
    private fun conectar(): java.sql.Connection {
        Class.forName("com.torvilin.jdbc.advantage.ADSDriver")
        return DriverManager.getConnection("jdbc:torvilin:advantage://127.0.0.1:6262; catalog = C:\\dados\\comandas_ca.add",
            "adssys", "YOUR_DB_PASSWORD")
    }

    override fun close() = servidor.close()
}

/**
 * Does not run the looper and may return null, so it suits polling inside esperar.
 */
fun ultimoDialogoOuNulo(): Dialog? = ShadowDialog.getLatestDialog()
