/*
 * Drives the product-selection screen under Robolectric against rows that iniciar writes through
 * ServidorDeTeste, covering family filtering, text search and barcode scanning. Each test opens
 * the screen through abrir with the extras of ticket 00007 and then waits in carregada, because
 * loading runs off the main thread. pesquisar builds on abrir to type and submit a search.
 * adicionar waits for the screen to finish and returns the intent it started for
 * AdicionarProdutoActivity, and the tests read the chosen product from that intent.
 */
package br.com.galnoro.comandasca

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import br.com.galnoro.comandasca.activity.AdicionarProdutoActivity
import br.com.galnoro.comandasca.activity.ScannerActivity
import br.com.galnoro.comandasca.activity.SelecionaProdutoActivity
import br.com.galnoro.comandasca.model.Produto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Choosing a product by family, search or barcode. */
@RunWith(RobolectricTestRunner::class)
class SelecionaProdutoActivityTest {

    /**
     * Replaced in iniciar and closed in parar, so each test gets its own server and seeded rows.
     */
    private lateinit var servidor: ServidorDeTeste

    @Before
    fun iniciar() {
        servidor = ServidorDeTeste()
        // Clears both tables first, so each test sees only these rows: two families, three Bebidas
        // products and one Carnes product. GELO (tipo 'I') belongs to Bebidas, yet the family test
        // expects only two products there, so this row checks that it is left out. PICANHA KG is
        // sold by weight (vendepesado 'S') and is used by the barcode test.
        servidor.sql("DELETE FROM familias_db", "DELETE FROM produtos_db",
            "INSERT INTO familias_db (codigo, descricao, icone) VALUES ('1', 'Bebidas', 'cerveja.png')",
            "INSERT INTO familias_db (codigo, descricao) VALUES ('2', 'Carnes')",
            "INSERT INTO produtos_db (codigo, descricao, valor_unitario, cod_familia, cod_barra) VALUES ('101', 'COCA LATA 350', 5.5, '1', '7891000000001')",
            "INSERT INTO produtos_db (codigo, descricao, valor_unitario, cod_familia) VALUES ('102', 'SUCO LARANJA', 7, '1')",
            "INSERT INTO produtos_db (codigo, descricao, valor_unitario, cod_familia, tipo) VALUES ('109', 'GELO', 1, '1', 'I')",
            "INSERT INTO produtos_db (codigo, descricao, valor_unitario, cod_familia, vendepesado, cod_barra) VALUES ('300', 'PICANHA KG', 80, '2', 'S', '2123456000000')")
    }

    @After
    fun parar() = servidor.close()

    /**
     * codigoComanda and descricaoComanda identify ticket 00007, "Mesa 7". setup() runs the
     * activity through its creation steps before the wait starts.
     */
    private fun abrir(): SelecionaProdutoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelecionaProdutoActivity::class.java)
            .putExtra("codigoComanda", "00007").putExtra("descricaoComanda", "Mesa 7")
        val activity = Robolectric.buildActivity(SelecionaProdutoActivity::class.java, intent).setup().get()
        carregada(activity)
        return activity
    }

    /**
     * Done when loading has ended or a dialog is up. A search that ends in a message therefore
     * returns at once instead of running into esperar's 30-second limit.
     */
    private fun carregada(activity: SelecionaProdutoActivity) = esperar {
        activity.binding.progressBarAdicionarProdutos.visibility == View.GONE || ultimoDialogoOuNulo()?.isShowing == true
    }

    /**
     * Each call opens a new activity, so several searches in one test share no screen state.
     */
    private fun pesquisar(texto: String): SelecionaProdutoActivity {
        val activity = abrir()
        activity.findViewById<EditText>(R.id.editPesquisaAdicionarProduto).setText(texto)
        activity.findViewById<ImageView>(R.id.btnPesquisaAdicionarProduto).performClick()
        carregada(activity)
        return activity
    }

    /**
     * Choosing a product is expected to finish the screen and start AdicionarProdutoActivity. The
     * assert fails if a different activity was started.
     */
    private fun adicionar(activity: Activity): Intent {
        esperar { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AdicionarProdutoActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun familiesComeWithTodosFirstAndAFamilyListsItsProducts() {
        val activity = abrir()
        assertEquals(listOf("Todos", "Bebidas", "Carnes"), activity.listFamilias.map { it.descricao })
        clicarItem(activity.binding.rvFamiliasAdicionarProduto, 1, R.id.constraintFamiliaAdapter)
        carregada(activity)
        assertEquals(listOf("COCA LATA 350", "SUCO LARANJA"), activity.listProdutos.map { it.descricao })
        // Position 1 of the filtered list is SUCO LARANJA, code 102.
        clicarItem(activity.binding.rvProdutosAdicionarProduto, 1, R.id.constraintProdutoAdapter)
        val produto = adicionar(activity).getSerializableExtra("produto") as Produto
        assertEquals("102", produto.codigo)
    }

    @Test
    fun searchByDescriptionOrCodeAndItsMessages() {
        assertEquals(listOf("COCA LATA 350"), pesquisar("coca lata").listProdutos.map { it.descricao })
        // A leading '+' searches by code. Codes 101, 102 and 109 all contain "10", yet only COCA
        // and SUCO are expected, so GELO stays out of code searches too.
        assertEquals(listOf("COCA LATA 350", "SUCO LARANJA"), pesquisar("+10").listProdutos.map { it.descricao })
        // An empty search is expected to show this hint dialog instead of a list.
        pesquisar("")
        dialogoCom("Digite uma descrição ou +codigo para pesquisar").pressionar()
        // After the no-result message is dismissed, the family list is expected to be visible
        // again.
        val semResultado = pesquisar("feijoada")
        dialogoCom("Nenhum produto encontrado.").pressionar()
        carregada(semResultado)
        assertEquals(View.VISIBLE, semResultado.binding.rvFamiliasAdicionarProduto.visibility)
    }

    @Test
    fun aScannedBarcodeFindsTheProductAndAWeighedOneCarriesItsValue() {
        // CAMERA has not been granted yet. The click is expected to ask for it, which Robolectric
        // records both as a started permission activity and as the last requested permission.
        val semPermissao = abrir()
        semPermissao.findViewById<ImageView>(R.id.btnPesquisaCodigoBarras).performClick()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(semPermissao).nextStartedActivity.action)
        assertEquals(Manifest.permission.CAMERA, shadowOf(semPermissao).lastRequestedPermission.requestedPermissions.single())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Each pair maps a scanned code to (expected product code, expected valorTotal). The
        // weighed PICANHA KG is expected with a nonzero value, although the scanned code is not
        // equal to its stored cod_barra. The exact cod_barra of COCA LATA 350 is expected to carry
        // 0.0.
        for ((codigo, esperado) in listOf("2123456789012" to Pair("300", 6789.01), "7891000000001" to Pair("101", 0.0))) {
            val activity = abrir()
            activity.findViewById<ImageView>(R.id.btnPesquisaCodigoBarras).performClick()
            val scanner = shadowOf(activity).nextStartedActivity
            assertEquals(ScannerActivity::class.java.name, scanner.component!!.className)
            // Plays back ScannerActivity's result with the code in the intentData extra.
            shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("intentData", codigo))
            val intent = adicionar(activity)
            assertEquals(esperado.first, (intent.getSerializableExtra("produto") as Produto).codigo)
            assertEquals(esperado.second, intent.getDoubleExtra("valorTotal", -1.0), 1e-9)
        }
    }
}
