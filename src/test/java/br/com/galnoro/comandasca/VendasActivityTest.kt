/*
 * Drives the sale screen of ticket 00007 under Robolectric. iniciar seeds an open ticket, its sale
 * row and one saved item, and temporario adds unsaved items to produtos_temp_db in each test.
 * Tests open the screen with abrir and wait with carregada. They then check the listed items and
 * the total, the edit and add navigation, swipe-to-delete, and the back-press dialog that offers
 * to save, discard or stay. Results are checked on the screen and also in the database through
 * ServidorDeTeste.consulta.
 */
package br.com.galnoro.comandasca

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.ItemTouchHelper
import br.com.galnoro.comandasca.activity.ComandasActivity
import br.com.galnoro.comandasca.activity.EditarProdutoActivity
import br.com.galnoro.comandasca.activity.SelecionaProdutoActivity
import br.com.galnoro.comandasca.activity.VendasActivity
import br.com.galnoro.comandasca.model.ProdutoVendido
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The sale screen of a ticket. */
@RunWith(RobolectricTestRunner::class)
class VendasActivityTest {

    private lateinit var servidor: ServidorDeTeste

    @Before
    fun iniciar() {
        servidor = ServidorDeTeste()
        // Clears all four tables, so rows left by earlier tests cannot add to totals. The saved
        // Pizza (10.00) on mesa 7 is the one item every test starts with.
        servidor.sql("DELETE FROM comandas_db", "DELETE FROM vendas_db", "DELETE FROM produtos_vendas_db", "DELETE FROM produtos_temp_db",
            "INSERT INTO comandas_db (codigo, descricao, status) VALUES ('00007', 'Mesa 7', 'O')",
            "INSERT INTO vendas_db (cod_mesa, valor_total) VALUES ('00007', 0)",
            "INSERT INTO produtos_vendas_db (cod_mesa, cod_produto, descricao, quantidade, valor_unitario, valor_total, mesa, signature) " +
                "VALUES ('00007', '10', 'Pizza', 1, 10, 10, 7, 'ANA     2026-12-13-20:15')")
    }

    @After
    fun parar() = servidor.close()

    /**
     * mesa defaults to 0. usuario defaults to '1', the codigoUsuario that ServidorDeTeste writes
     * to the preferences, and the tests expect only rows for that user on screen.
     */
    private fun temporario(descricao: String, valor: Double, mesa: Int = 0, usuario: String = "1") =
        servidor.sql("INSERT INTO produtos_temp_db (cod_mesa, cod_produto, descricao, quantidade, valor_unitario, valor_total, mesa, usuario) " +
            "VALUES ('00007', '20', '$descricao', 1, $valor, $valor, $mesa, '$usuario')")

    private fun abrir(): VendasActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VendasActivity::class.java)
            .putExtra("codigoComanda", "00007").putExtra("descricaoComanda", "Mesa 7")
        val activity = Robolectric.buildActivity(VendasActivity::class.java, intent).setup().get()
        carregada(activity)
        return activity
    }

    /**
     * Also stops on a showing dialog, so an error message ends the wait instead of timing out.
     */
    private fun carregada(activity: VendasActivity) =
        esperar { activity.binding.pBarVendas.visibility == View.GONE || ultimoDialogoOuNulo()?.isShowing == true }

    /** The dialog that the back press shows when temporary items exist. */
    private fun voltar(activity: VendasActivity): android.app.Dialog {
        // Goes through the dispatcher so that the activity's back callback runs. getLatestDialog
        // then returns whatever dialog was shown last.
        activity.onBackPressedDispatcher.onBackPressed()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun listsSavedAndThisUsersTemporaryItemsWithTheTotal() {
        // User 2's Suco is expected to stay hidden. The list holds Pizza (status L, saved) and
        // this user's Coca (status T), and the total is 10 + 5.5 = 15.50 without Suco's 7.0.
        temporario("Coca lata", 5.5)
        temporario("Suco", 7.0, usuario = "2")
        val activity = abrir()
        assertEquals(listOf("Pizza" to "L", "Coca lata" to "T"), activity.listProdutosVendidos.map { it.descricaoProduto to it.status })
        assertEquals("15.50", activity.binding.textValorTotalVendas.text.toString())
        assertEquals("Mesa 7", activity.binding.textDescricaoComandaVendas.text.toString())

        // Tapping a row is expected to open EditarProdutoActivity with that ProdutoVendido as an
        // extra.
        clicarItem(activity.binding.rvProdutosVendidos, 0, R.id.constraintProdutosVendidos)
        val edicao = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(EditarProdutoActivity::class.java.name, edicao.component!!.className)
        assertEquals("Pizza", (edicao.getSerializableExtra("produtoVendido") as ProdutoVendido).descricaoProduto)

        // The add button is expected to lead to SelecionaProdutoActivity.
        activity.binding.fabAdicionarProdutoVendas.performClick()
        assertEquals(SelecionaProdutoActivity::class.java.name, iniciada(activity))
    }

    @Test
    fun aSwipeOnATemporaryItemConfirmedDeletesIt() {
        temporario("Coca lata", 5.5)
        val activity = abrir()
        val lista = dispor(activity.binding.rvProdutosVendidos)
        // ItemTouchHelper adds itself to the list as an item decoration, which is how it is found
        // here. Its callback sits in a private field that is read by reflection, so swipes can be
        // driven directly.
        val ajudante = (0 until lista.itemDecorationCount).map { lista.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(ajudante) as ItemTouchHelper.Callback
        // Position 0 is the saved Pizza and is expected to allow no movement. Position 1 is the
        // temporary Coca, which is swiped.
        assertEquals(0, callback.getMovementFlags(lista, lista.findViewHolderForAdapterPosition(0)!!))
        callback.onSwiped(lista.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.START)
        // Confirming starts the delete. The success message appears only when that work ends,
        // hence the wait before checking it.
        dialogoCom("Confirma exclusão desse item ?").pressionar(DialogInterface.BUTTON_POSITIVE)
        esperar { ultimoDialogoOuNulo()?.isShowing == true }
        dialogoCom("Produto excluido com sucesso").pressionar()
        carregada(activity)
        assertEquals(listOf("Pizza"), activity.listProdutosVendidos.map { it.descricaoProduto })
        // The temporary row is expected to be gone from the database, not only from the list.
        assertEquals(emptyList<String>(), servidor.consulta("SELECT descricao FROM produtos_temp_db"))
    }

    @Test
    fun backWithTemporaryItemsAsksToSaveDiscardOrStay() {
        temporario("Coca lata", 5.5)
        val activity = abrir()
        var dialogo = voltar(activity)
        // Sim is expected to be refused with this message, because the only temporary item still
        // has mesa 0.
        dialogo.findViewById<Button>(R.id.btnDialogSim).performClick()
        dialogoCom("Adicione a mesa em pelo menos um dos produtos adicionados.").pressionar()
        // Cancelar is expected to close the dialog and keep the screen open.
        voltar(activity).findViewById<Button>(R.id.btnDialogCancelar).performClick()
        assertFalse(activity.isFinishing)

        dialogo = voltar(activity)
        // Não discards: the screen finishes, ComandasActivity opens, and the temporary rows are
        // deleted.
        dialogo.findViewById<Button>(R.id.btnDialogNao).performClick()
        esperar { activity.isFinishing }
        assertEquals(ComandasActivity::class.java.name, iniciada(activity))
        assertEquals(emptyList<String>(), servidor.consulta("SELECT descricao FROM produtos_temp_db"))
    }

    @Test
    fun savingMovesTheTemporaryItemsOntoTheTicket() {
        // mesa 3 lets the save pass the check that refused mesa 0 in the previous test.
        temporario("Coca lata", 5.5, mesa = 3)
        val activity = abrir()
        voltar(activity).findViewById<Button>(R.id.btnDialogSim).performClick()
        esperar { ultimoDialogoOuNulo()?.isShowing == true }
        dialogoCom("Produtos adicionados com sucesso").pressionar()
        assertEquals(ComandasActivity::class.java.name, iniciada(activity))
        // Coca is expected to be copied into produtos_vendas_db with status L, next to Pizza. The
        // temp row stays but now has status L, and the sale total becomes 10 + 5.5 = 15.5.
        assertEquals(listOf("Pizza L", "Coca lata L"), servidor.consulta("SELECT descricao || ' ' || status FROM produtos_vendas_db ORDER BY codigo"))
        assertEquals(listOf("L"), servidor.consulta("SELECT status FROM produtos_temp_db"))
        assertEquals(listOf("15.5"), servidor.consulta("SELECT valor_total FROM vendas_db"))
    }

    @Test
    fun backWithoutTemporaryItemsReturnsToTheComandas() {
        val activity = abrir()
        // With no temporary items, no dialog is expected: back finishes at once and opens
        // ComandasActivity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(ComandasActivity::class.java.name, iniciada(activity))
    }
}
