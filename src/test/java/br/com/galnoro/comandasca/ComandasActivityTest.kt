/*
 * Robolectric tests of ComandasActivity against a ServidorDeTeste whose tables are emptied before
 * each test. Each test seeds comandas_db rows with comanda, opens the activity and waits for its
 * load to finish. It then taps grid items, answers dialogs and checks the listed descriptions, the
 * started VendasActivity intent and the rows left on the server.
 */
package br.com.galnoro.comandasca

import android.content.DialogInterface
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.galnoro.comandasca.activity.ComandasActivity
import br.com.galnoro.comandasca.activity.VendasActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The comandas grid against the server. */
@RunWith(RobolectricTestRunner::class)
class ComandasActivityTest {

    private lateinit var servidor: ServidorDeTeste

    @Before
    fun iniciar() {
        servidor = ServidorDeTeste()
        // Both tables are emptied so that rows from other tests cannot reach the grid or the
        // whole-table queries that assertions compare with single-element lists.
        servidor.sql("DELETE FROM comandas_db", "DELETE FROM vendas_db")
    }

    @After
    fun parar() = servidor.close()

    /**
     * aba defaults to 1, the tab shown first; rows with another aba are listed only after that tab
     * is selected.
     */
    private fun comanda(codigo: String, descricao: String, status: String, aba: Int = 1) =
        servidor.sql("INSERT INTO comandas_db (codigo, descricao, aba, status) VALUES ('$codigo', '$descricao', $aba, '$status')")

    /**
     * setup() takes the activity through create, start and resume, and waiting for the first load
     * means listComandas is filled when a test reads it.
     */
    private fun abrir(): ComandasActivity {
        val activity = Robolectric.buildActivity(ComandasActivity::class.java).setup().get()
        carregada(activity)
        return activity
    }

    /**
     * Waiting for both the hidden progress bar and a cleared coroutineStatus keeps a test from
     * reading the list while a load is still running.
     */
    private fun carregada(activity: ComandasActivity) =
        esperar { activity.binding.progressComandas.visibility == View.GONE && !activity.coroutineStatus }

    private fun tocar(activity: ComandasActivity, posicao: Int, longo: Boolean = false) =
        clicarItem(activity.binding.rvComandas, posicao, R.id.constraintComandas, longo)

    @Test
    fun tabsLoadTheirComandasAndReloadsFollowTheNewestTime() {
        comanda("00001", "Mesa 1", "D")
        comanda("00002", "Mesa 2", "O")
        comanda("00003", "Varanda 1", "D", aba = 2)
        val activity = abrir()
        assertEquals(listOf("Mesa 1", "Mesa 2"), activity.listComandas.map { it.descricao })

        servidor.sql("UPDATE comandas_db SET descricao = 'Mesa Um' WHERE codigo = '00001'")
        // The listener is taken by reflection from SwipeRefreshLayout's private mListener field
        // and called directly, which acts as a pull-to-refresh without a touch gesture.
        val ouvinte = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (ouvinte.get(activity.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        carregada(activity)
        assertEquals("unchanged time: no reload", "Mesa 1", activity.listComandas[0].descricao)

        servidor.sql("UPDATE comandas_db SET time = DATEADD(SECOND, 5, time) WHERE codigo = '00001'")
        // Idling the main looper over 20 seconds runs the tasks due in that span, so the
        // activity's refresh timer can fire after the time column moved 5 seconds ahead.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        carregada(activity)
        assertEquals("the refresh timer reloads", "Mesa Um", activity.listComandas[0].descricao)

        activity.binding.tabLayout.getTabAt(1)!!.select()
        carregada(activity)
        assertEquals(listOf("Varanda 1"), activity.listComandas.map { it.descricao })
    }

    @Test
    fun aTapOnEachBlockingStatusGivesItsMessage() {
        // A linked map keeps insertion order, so grid position i must hold the status at key i and
        // show the message at value i; the codes run 00000 to 00004.
        val mensagens = linkedMapOf("B" to "Mesa bloqueada", "M" to "Mesa em manutenção", "R" to "Mesa reservada",
            "F" to "Esperando fechamento", "P" to "Fechado esperando recebimento")
        mensagens.keys.forEachIndexed { i, status -> comanda("0000$i", "Mesa $i", status) }
        val activity = abrir()
        mensagens.values.forEachIndexed { i, mensagem ->
            tocar(activity, i)
            dialogoCom(mensagem).pressionar()
        }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aFreeComandaConfirmedIsOpenedOnTheServer() {
        comanda("00001", "Mesa 1", "D")
        val activity = abrir()
        tocar(activity, 0)
        dialogoCom("Confirma a abertura dessa comanda ?").pressionar(DialogInterface.BUTTON_POSITIVE)
        esperar { activity.isFinishing }
        val venda = shadowOf(activity).nextStartedActivity
        assertEquals(VendasActivity::class.java.name, venda.component!!.className)
        assertEquals("00001", venda.getStringExtra("codigoComanda"))
        assertEquals("Mesa 1", venda.getStringExtra("descricaoComanda"))
        // Opening sets the comanda's status to O and adds one vendas_db row whose cod_mesa is the
        // comanda's codigo.
        assertEquals(listOf("O"), servidor.consulta("SELECT status FROM comandas_db"))
        assertEquals(listOf("00001"), servidor.consulta("SELECT cod_mesa FROM vendas_db"))
    }

    @Test
    fun anOccupiedComandaOpensItsSaleUnlessItsStatusChanged() {
        comanda("00001", "Mesa 1", "O")
        comanda("00002", "Mesa 2", "O")
        comanda("00003", "Mesa 3", "O")
        val activity = abrir()
        // The change is made after the grid has loaded, so the grid still shows O at position 1
        // and the tap must detect the stale status on the server.
        servidor.sql("UPDATE comandas_db SET status = 'P' WHERE codigo = '00002'")
        tocar(activity, 1)
        esperar { ultimoDialogoOuNulo()?.isShowing == true }
        dialogoCom("Status Desatualizado, aguarde a atualização das comandas e tente novamente").pressionar()
        carregada(activity)

        // A comanda deleted on the server gets the same outdated-status message as one whose
        // status changed.
        servidor.sql("DELETE FROM comandas_db WHERE codigo = '00003'")
        tocar(activity, 2)
        esperar { ultimoDialogoOuNulo()?.isShowing == true }
        dialogoCom("Status Desatualizado, aguarde a atualização das comandas e tente novamente").pressionar()
        carregada(activity)

        // The unchanged occupied comanda is expected to open its sale with no dialog to answer.
        tocar(activity, 0)
        esperar { activity.isFinishing }
        val venda = shadowOf(activity).nextStartedActivity
        assertEquals(VendasActivity::class.java.name, venda.component!!.className)
        assertEquals("00001", venda.getStringExtra("codigoComanda"))
    }

    @Test
    fun aLongPressOnAnOccupiedComandaAsksTheCashierToCloseIt() {
        comanda("00001", "Mesa 1", "O")
        val activity = abrir()
        tocar(activity, 0, longo = true)
        dialogoCom("Deseja pedir o fechamento dessa comanda para o caixa?").pressionar(DialogInterface.BUTTON_POSITIVE)
        esperar { activity.listComandas.firstOrNull()?.status == "F" && !activity.coroutineStatus }
        assertEquals(listOf("F"), servidor.consulta("SELECT status FROM comandas_db"))
    }

    @Test
    fun withTheServerGoneTheStatusTextShows() {
        // With the server closed before the activity is built, its first load fails, so the status
        // text shows and statusConnection stays false.
        servidor.close()
        val activity = Robolectric.buildActivity(ComandasActivity::class.java).setup().get()
        esperar { activity.binding.textStatusComandas.visibility == View.VISIBLE }
        assertTrue(!activity.statusConnection)
    }
}
