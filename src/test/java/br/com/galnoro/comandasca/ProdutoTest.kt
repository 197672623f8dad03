/*
 * Exercises adding a product to ticket 00007 and editing its temporary items, with ServidorDeTeste
 * holding the tickets and temporary-items tables. Each test starts from one open ticket and no
 * temporary items, builds the activity from an Intent carrying the product or item plus user,
 * ticket code and description, presses save and checks server rows with SQL that joins columns
 * into one string. The save dialog appears only after the server work, so salvar waits for it
 * before the test reads it.
 */
package br.com.galnoro.comandasca

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.galnoro.comandasca.activity.AdicionarProdutoActivity
import br.com.galnoro.comandasca.activity.ComandasActivity
import br.com.galnoro.comandasca.activity.EditarProdutoActivity
import br.com.galnoro.comandasca.activity.VendasActivity
import br.com.galnoro.comandasca.model.Produto
import br.com.galnoro.comandasca.model.ProdutoVendido
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Adding a product to the ticket and editing a temporary item. */
@RunWith(RobolectricTestRunner::class)
class ProdutoTest {

    /**
     * Opened in iniciar and closed in parar around every test.
     */
    private lateinit var servidor: ServidorDeTeste
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun iniciar() {
        // Clears both tables and inserts ticket 00007 with status O; the closed-ticket test
        // changes it to F.
        servidor = ServidorDeTeste()
        servidor.sql("DELETE FROM comandas_db", "DELETE FROM produtos_temp_db",
            "INSERT INTO comandas_db (codigo, descricao, status) VALUES ('00007', 'Mesa 7', 'O')")
    }

    @After
    fun parar() = servidor.close()

    /**
     * valorTotal defaults to 0.0; the weighed-item test shows that then the quantity starts at 0.
     */
    private fun adicionar(produto: Produto, valorTotal: Double = 0.0): AdicionarProdutoActivity {
        val intent = Intent(context, AdicionarProdutoActivity::class.java).putExtra("produto", produto)
            .putExtra("codigoUsuario", "1").putExtra("codigoComanda", "00007").putExtra("descricaoComanda", "Mesa 7")
            .putExtra("valorTotal", valorTotal)
        return Robolectric.buildActivity(AdicionarProdutoActivity::class.java, intent).setup().get()
    }

    private fun salvar(activity: android.app.Activity, fab: Int) {
        activity.findViewById<FloatingActionButton>(fab).performClick()
        // The dialog does not show at once, so the test waits for the latest one to appear.
        esperar { ultimoDialogoOuNulo()?.isShowing == true }
    }

    @Test
    fun addingPutsATemporaryItemOnTheOpenTicket() {
        // Without extras the screen has nothing to add, and back returns to VendasActivity.
        val semExtras = Robolectric.buildActivity(AdicionarProdutoActivity::class.java).setup().get()
        semExtras.onBackPressedDispatcher.onBackPressed()
        assertEquals(VendasActivity::class.java.name, iniciada(semExtras))

        val activity = adicionar(Produto("101", "COCA LATA", 5.5, "1", "P", "N"))
        activity.findViewById<EditText>(R.id.editMesaAdicionarProduto).setText("4")
        activity.findViewById<EditText>(R.id.editObservacaoAdicionarProduto).setText("sem gelo")
        salvar(activity, R.id.fabSalvarAdicionarProduto)
        dialogoCom("Produto foi salvo com sucesso").pressionar()
        assertEquals(VendasActivity::class.java.name, iniciada(activity))
        // Expected row: product 101, quantity 1.0, total 5.5 (1 × 5.5), table 4, the note, user 1
        // and status T.
        assertEquals(listOf("101 1.0 5.5 4 sem gelo 1 T"), servidor.consulta("SELECT cod_produto || ' ' || quantidade || ' ' || " +
            "valor_total || ' ' || mesa || ' ' || observacao || ' ' || usuario || ' ' || status FROM produtos_temp_db"))
    }

    @Test
    fun aWeighedItemTakesItsQuantityFromTheValue() {
        // The weighed product is passed with S as its last argument; with no value the quantity
        // shows 0 and the weighed notice is visible.
        val semValor = adicionar(Produto("300", "PICANHA KG", 80.0, "2", "P", "S"))
        assertEquals("0", semValor.findViewById<EditText>(R.id.editQuantidadeAdicionarProduto).text.toString())
        assertEquals(View.VISIBLE, semValor.findViewById<TextView>(R.id.textPesadoAdicionarProduto).visibility)

        val activity = adicionar(Produto("300", "PICANHA KG", 80.0, "2", "P", "S"), valorTotal = 20.0)
        val quantidade = activity.findViewById<EditText>(R.id.editQuantidadeAdicionarProduto)
        // A value of 20.0 at 80.0 per unit gives 20 / 80 = 0.250, shown with three decimals and
        // not editable; the row stores 0.25 and 20.0.
        assertEquals("0.250", quantidade.text.toString())
        assertFalse(quantidade.isEnabled)
        salvar(activity, R.id.fabSalvarAdicionarProduto)
        dialogoCom("Produto foi salvo com sucesso").pressionar()
        assertEquals(listOf("0.25 20.0"), servidor.consulta("SELECT quantidade || ' ' || valor_total FROM produtos_temp_db"))
    }

    @Test
    fun aTicketNoLongerOpenDropsThisUsersTemporaryItems() {
        // Closing the ticket and adding rows for users 1 and 2 sets up the cleanup case.
        servidor.sql("UPDATE comandas_db SET status = 'F'",
            "INSERT INTO produtos_temp_db (cod_mesa, cod_produto, descricao, usuario) VALUES ('00007', '102', 'SUCO', '1')",
            "INSERT INTO produtos_temp_db (cod_mesa, cod_produto, descricao, usuario) VALUES ('00007', '103', 'AGUA', '2')")
        val activity = adicionar(Produto("101", "COCA LATA", 5.5, "1", "P", "N"))
        salvar(activity, R.id.fabSalvarAdicionarProduto)
        dialogoCom("Essa comanda não está mais aberta").pressionar()
        esperar { activity.isFinishing }
        assertEquals(ComandasActivity::class.java.name, iniciada(activity))
        // Only user 2's row remains: user 1's item was removed and the new product was not saved.
        assertEquals(listOf("AGUA"), servidor.consulta("SELECT descricao FROM produtos_temp_db"))
    }

    private fun editar(item: ProdutoVendido): EditarProdutoActivity {
        val intent = Intent(context, EditarProdutoActivity::class.java).putExtra("produtoVendido", item)
            .putExtra("codigoUsuario", "1").putExtra("codigoComanda", "00007").putExtra("descricaoComanda", "Mesa 7")
        return Robolectric.buildActivity(EditarProdutoActivity::class.java, intent).setup().get()
    }

    @Test
    fun aTemporaryItemsQuantityTableAndNoteAreSaved() {
        // The total 12 is 2 × 5.5 plus 1 in extras.
        servidor.sql("INSERT INTO produtos_temp_db (cod_mesa, cod_produto, descricao, quantidade, valor_unitario, valor_adicionais, valor_total, adicional, usuario) " +
            "VALUES ('00007', '101', 'COCA LATA', 2, 5.5, 1, 12, 'gelo', '1')")
        // The generated codigo is read back so the item handed to the screen points at this row.
        val codigo = servidor.consulta("SELECT codigo FROM produtos_temp_db").single()!!
        val activity = editar(ProdutoVendido(codigo, "00007", "101", "COCA LATA", 2.0, 5.5, 1.0, 12.0, "gelo", 0, "", "T"))
        activity.findViewById<EditText>(R.id.editQuantidadeEditarProduto).setText("3")
        activity.findViewById<EditText>(R.id.editMesaEditarProduto).setText("9")
        activity.findViewById<EditText>(R.id.editObservacaoEditarProduto).setText("com limão")
        salvar(activity, R.id.fabSalvarEditarProduto)
        dialogoCom("Produto foi salvo com sucesso").pressionar()
        assertEquals(VendasActivity::class.java.name, iniciada(activity))
        // Quantity 3 gives 3 × 5.5 + 1 = 17.5; extras value and text stay, while table and note
        // change.
        assertEquals(listOf("3.0 17.5 1.0 gelo 9 com limão"), servidor.consulta("SELECT quantidade || ' ' || valor_total || ' ' || " +
            "valor_adicionais || ' ' || adicional || ' ' || mesa || ' ' || observacao FROM produtos_temp_db"))

        servidor.sql("INSERT INTO produtos_temp_db (cod_mesa, cod_produto, descricao, quantidade, valor_unitario, valor_total, usuario) " +
            "VALUES ('00007', '300', 'PICANHA KG', 0, 80, 20, '1')")
        val pesado = servidor.consulta("SELECT codigo FROM produtos_temp_db WHERE cod_produto = '300'").single()!!
        // With quantity 0 the quantity field stays disabled; only the table changes and the total
        // stays 20.0.
        val weighed = editar(ProdutoVendido(pesado, "00007", "300", "PICANHA KG", 0.0, 80.0, 0.0, 20.0, "", 0, "", "T"))
        assertFalse(weighed.findViewById<EditText>(R.id.editQuantidadeEditarProduto).isEnabled)
        weighed.findViewById<EditText>(R.id.editMesaEditarProduto).setText("2")
        salvar(weighed, R.id.fabSalvarEditarProduto)
        dialogoCom("Produto foi salvo com sucesso").pressionar()
        assertEquals(listOf("20.0 2"), servidor.consulta("SELECT valor_total || ' ' || mesa FROM produtos_temp_db WHERE cod_produto = '300'"))
    }

    @Test
    fun aLaunchedItemIsReadOnlyAndShowsWhenItWasLaunched() {
        val semExtras = Robolectric.buildActivity(EditarProdutoActivity::class.java).setup().get()
        semExtras.onBackPressedDispatcher.onBackPressed()
        assertEquals(VendasActivity::class.java.name, iniciada(semExtras))

        // Status L instead of T, with a padded user name and timestamp as the last argument, makes
        // the screen read-only.
        val activity = editar(ProdutoVendido("5", "00007", "10", "PIZZA", 1.0, 10.0, 0.0, 10.0, "", 7, "", "L", "ANA     2026-12-13-20:15"))
        assertFalse(activity.findViewById<FloatingActionButton>(R.id.fabSalvarEditarProduto).isEnabled)
        assertFalse(activity.findViewById<EditText>(R.id.editQuantidadeEditarProduto).isEnabled)
        assertFalse(activity.findViewById<EditText>(R.id.editMesaEditarProduto).isEnabled)
        val data = activity.findViewById<TextView>(R.id.textDataLancamento)
        assertEquals(View.VISIBLE, data.visibility)
        // The label shows the timestamp without the user name, each hyphen shown as a space.
        assertEquals("2026 12 13 20:15", data.text.toString())
    }
}
