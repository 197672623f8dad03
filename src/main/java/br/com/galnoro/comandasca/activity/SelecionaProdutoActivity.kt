/*
 * Lets a user pick a product for a comanda in one of three ways: browsing product families, typing
 * a description or a "+"-prefixed code, or scanning a barcode with the camera. onCreate reads the
 * user and comanda identifiers, wires both lists and buttons, then calls getFamilias. Choosing a
 * family or searching goes through getProdutos, and a scan result goes through
 * getProdutoCodigoBarras. Each loader opens a connection on Dispatchers.IO, reads a scrollable
 * result set, then switches to Dispatchers.Main to update adapters, the progress bar and dialogs.
 * Picking a product, or pressing back, starts another activity carrying codigoUsuario,
 * codigoComanda and descricaoComanda, and finishes this one.
 */
package br.com.galnoro.comandasca.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.adapter.FamiliaAdapter
import br.com.galnoro.comandasca.adapter.ProdutoAdapter
import br.com.galnoro.comandasca.databinding.ActivitySelecionaProdutoBinding
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Familia
import br.com.galnoro.comandasca.model.Produto
import com.torvilin.jdbc.advantage.ADSException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen state lives in the two lists and the three identifier strings. The lateinit fields are
 * all assigned in onCreate before getFamilias runs, so nothing that reads them may run earlier.
 */
class SelecionaProdutoActivity : AppCompatActivity() {
    /**
     * Inflated on first access. onCreate first touches it through setContentView, so every later
     * use of binding refers to the views actually on screen.
     */
    val binding by lazy { ActivitySelecionaProdutoBinding.inflate(layoutInflater) }
    /**
     * Read only to get codigoUsuario. A missing key yields the empty default.
     */
    private val sharedPreference by lazy { getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE) }
    val listFamilias = ArrayList<Familia>()
    /**
     * Backs the product list. getProdutos refills it from scratch, and it is cleared when a
     * product or barcode search finds nothing.
     */
    val listProdutos = ArrayList<Produto>()
    lateinit var familiaAdapter: FamiliaAdapter
    lateinit var produtoAdapter: ProdutoAdapter
    /**
     * These three values are passed unchanged into every activity this screen starts.
     */
    lateinit var codigoUsuario: String
    lateinit var codigoComanda: String
    lateinit var descricaoComanda: String
    /**
     * Request code passed to requestPermissions. It only tags this camera request.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    /**
     * Leading character that, together with a length of 13, makes getProdutoCodigoBarras read a
     * price out of the barcode and search by a zero-padded form of it.
     */
    private val INICIO_CODIGO_BARRAS = 2

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. The barcode button launches ScannerActivity through it,
     * and the result comes back here.
     */
    private val scanBarcodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // A cancelled scan, missing data or a missing "intentData" extra does nothing and
            // leaves the screen as it was.
            result.data?.let { data ->
                if (data.hasExtra("intentData")) {
                    // Plays a 200 ms beep at tone volume 100 as feedback that a code was read,
                    // before the lookup starts.
                    val tG = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
                    tG.startTone(ToneGenerator.TONE_PROP_BEEP, 200)
                    val codigoBarraRecuperado = data.getStringExtra("intentData")
                    codigoBarraRecuperado?.let {
                        // An empty string passes this null check, but getProdutoCodigoBarras
                        // ignores it.
                        getProdutoCodigoBarras(it)
                    }
                }
            }
        }
    }

    /**
     * Order matters. The content view is set and the identifiers are read before any adapter click
     * lambda can run, and getFamilias comes last because it uses binding and familiaAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Locks the screen to portrait at runtime.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The string template turns the nullable result into a non-null String.
        codigoUsuario = "${sharedPreference.getString("codigoUsuario", "")}"

        val extras = intent.extras

        // Each extra falls back to an empty string when its key is absent, so the later putExtra
        // calls always send a String.
        codigoComanda = if(extras?.containsKey("codigoComanda") == true)
            "${intent.getStringExtra("codigoComanda")}" else ""

        descricaoComanda = if(extras?.containsKey("descricaoComanda") == true)
            "${intent.getStringExtra("descricaoComanda")}" else ""

        familiaAdapter = FamiliaAdapter { familia -> getProdutos(familia.codigo, "", "familia") }
        binding.apply {
            rvFamiliasAdicionarProduto.adapter = familiaAdapter
            // Column count comes from the screen width at 100 dp per column; see
            // calculateNoOfColumns.
            rvFamiliasAdicionarProduto.layoutManager = GridLayoutManager(this@SelecionaProdutoActivity, calculateNoOfColumns(this@SelecionaProdutoActivity, 100f), GridLayoutManager.VERTICAL, false)
        }

        // Tapping a product hands it, with the three identifiers, to AdicionarProdutoActivity.
        // finish then removes this screen from the back stack.
        produtoAdapter = ProdutoAdapter { produto ->
            var intent = Intent(this@SelecionaProdutoActivity, AdicionarProdutoActivity::class.java)
            intent.putExtra("produto", produto)
            intent.putExtra("codigoUsuario", codigoUsuario)
            intent.putExtra("codigoComanda", codigoComanda)
            intent.putExtra("descricaoComanda", descricaoComanda)
            startActivity(intent)
            finish()
        }

        binding.apply {
            rvProdutosAdicionarProduto.adapter = produtoAdapter
            rvProdutosAdicionarProduto.layoutManager = LinearLayoutManager(this@SelecionaProdutoActivity, LinearLayoutManager.VERTICAL, false)

            // Hides the keyboard before querying so results are not covered. The text is
            // uppercased before it is turned into a LIKE pattern.
            btnPesquisaAdicionarProduto.setOnClickListener {
                val imm: InputMethodManager = (getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                imm.hideSoftInputFromWindow(getCurrentFocus()?.getWindowToken(), 0)
                val pesquisa = editPesquisaAdicionarProduto.text.toString().uppercase()
                // Empty text only shows a hint dialog and runs no query.
                when {
                    pesquisa != "" -> {
                        // A leading "+" selects a code search: every "+" is stripped, each space
                        // becomes %, and the result is wrapped in %, so "+12 5" becomes "%12%5%".
                        // Any other text goes to the description search with the same space and
                        // wrapping rules, so "coca lata" becomes "%COCA%LATA%".
                        when(pesquisa[0].toString()) {
                            "+" -> { getProdutos("", "%${pesquisa.replace("+", "").replace(" ", "%")}%", "codigo") }
                            else -> { getProdutos("", "%${pesquisa.replace(" ", "%")}%", "descricao") }
                        }
                    }
                    else -> Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Digite uma descrição ou +codigo para pesquisar", R.drawable.atencao) {}
                }
            }

            // The scanner launches only when camera permission is already granted. Otherwise this
            // tap only requests the permission and does not start the scanner, so a later tap is
            // needed to scan.
            btnPesquisaCodigoBarras.setOnClickListener {
                if (ActivityCompat.checkSelfPermission(this@SelecionaProdutoActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    scanBarcodeLauncher.launch(Intent(this@SelecionaProdutoActivity, ScannerActivity::class.java))
                } else {
                    ActivityCompat.requestPermissions(this@SelecionaProdutoActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
                }
            }
        }

        // Back does not return to the previous screen: it always opens VendasActivity with the
        // three identifiers and finishes this one.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                var intent = Intent(this@SelecionaProdutoActivity, VendasActivity::class.java)
                intent.putExtra("codigoUsuario", codigoUsuario)
                intent.putExtra("codigoComanda", codigoComanda)
                intent.putExtra("descricaoComanda", descricaoComanda)
                startActivity(intent)
                finish()
            }
        })

        // The screen opens in family-browsing mode; products appear only after a family tap, a
        // search or a scan.
        getFamilias()
    }

    /**
     * Converts the screen width from pixels to dp, divides it by the column width and subtracts
     * 0.5 before truncating, which drops a last column that would be only partly wide enough. A
     * 411 dp screen gives 4.11 − 0.5 = 3.61, so 3 columns; a 480 dp screen gives 4.3, so 4.
     */
    fun calculateNoOfColumns(context: Context, columnWidthDp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        return (screenWidthDp / columnWidthDp - 0.5).toInt()
    }

    fun getFamilias() {
        binding.apply {
            progressBarAdicionarProdutos.visibility = VISIBLE
            rvFamiliasAdicionarProduto.visibility = VISIBLE
            rvProdutosAdicionarProduto.visibility = GONE
        }

        // Each load starts a fresh CoroutineScope on Dispatchers.IO. All view and adapter work is
        // moved back with withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            Connection(this@SelecionaProdutoActivity).conn().let { conexao ->
                when (conexao) {
                    // Null from conn() means no server connection. Once the alert is confirmed,
                    // the user is sent to ComandasActivity and this screen finishes.
                    null -> {
                        withContext(Dispatchers.Main) {
                            binding.progressBarAdicionarProdutos.visibility = GONE
                            Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Falta de conexão com servidor", R.drawable.atencao) {
                                startActivity(Intent(this@SelecionaProdutoActivity, ComandasActivity::class.java))
                                finish()
                            }
                        }
                    }
                    else -> {
                        try {
                            conexao
                                .createStatement()
                                .executeQuery("SELECT * FROM familias_db").let { resultFamilias ->
                                resultFamilias.last()
                                // Calling last() and then reading row gives the row count, which
                                // requires a scrollable result set. Row 0 means the table is
                                // empty.
                                when (resultFamilias.row) {
                                    0 -> {
                                        withContext(Dispatchers.Main) {
                                            listFamilias.clear()
                                            binding.progressBarAdicionarProdutos.visibility = GONE
                                            Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Nenhuma comanda encontrada.", R.drawable.atencao) { familiaAdapter.updateList(listFamilias) }
                                        }
                                    }
                                    else -> {
                                        listFamilias.clear()
                                        // The first entry is a synthetic family whose code "%%"
                                        // becomes "%%%%" in getProdutos, a LIKE pattern that
                                        // matches any cod_familia.
                                        listFamilias.add(Familia("%%", "Todos", "lupa.png"))
                                        // Rewinds to the first row after last(). The do-while
                                        // reads that row before calling next, which works because
                                        // this branch has at least one row.
                                        resultFamilias.first()
                                        do {
                                            val codigo = resultFamilias.getString("codigo")
                                            val descricao = resultFamilias.getString("descricao")
                                            val icone = resultFamilias.getString("icone")
                                            listFamilias.add(Familia(codigo, descricao, icone))
                                        } while (resultFamilias.next())
                                        withContext(Dispatchers.Main) {
                                            familiaAdapter.updateList(listFamilias)
                                            binding.progressBarAdicionarProdutos.visibility = GONE
                                        }
                                    }
                                }
                            }
                            // Closed only after the rows are read and the Main-thread update has
                            // completed, since withContext suspends until it returns.
                            conexao.close()
                        } catch (erro: ADSException) {
                            // On a driver error the connection is closed before the message is
                            // shown. Confirming the message leaves for ComandasActivity.
                            conexao.close()
                            withContext(Dispatchers.Main) {
                                binding.progressBarAdicionarProdutos.visibility = GONE
                                Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "${erro.message}", R.drawable.atencao) {
                                    startActivity(Intent(this@SelecionaProdutoActivity, ComandasActivity::class.java))
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the views to product mode, then loads products of tipo 'P' ordered by descricao.
     * tipo selects the matched column. "familia" wraps codigoFamilia in %, so family code 3
     * becomes "%3%", matching any cod_familia that contains 3. "descricao" and "codigo" bind
     * pesquisa exactly as the search button built it.
     */
    private fun getProdutos(codigoFamilia: String, pesquisa: String, tipo: String) {
        // Emptying the family list clears the grid while products are shown. getFamilias rebuilds
        // it when browsing resumes.
        listFamilias.clear()
        familiaAdapter.updateList(listFamilias)
        binding.apply {
            // The tint is set to colorPrimary here. Both empty-result dialogs reset it to white
            // before returning to families.
            progressBarAdicionarProdutos.indeterminateTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
            progressBarAdicionarProdutos.visibility = VISIBLE
            // The search field and button are cleared and hidden while products are listed. They
            // reappear only through an empty-result dialog here or in getProdutoCodigoBarras.
            editPesquisaAdicionarProduto.setText("")
            editPesquisaAdicionarProduto.visibility = GONE
            btnPesquisaAdicionarProduto.visibility = GONE
            rvFamiliasAdicionarProduto.visibility = GONE
            rvProdutosAdicionarProduto.visibility = VISIBLE
        }

        // Query text and the value bound to its "?" placeholder, if any
        val (qrProdutos, parametro) = when (tipo) {
            "familia" -> "SELECT * FROM produtos_db WHERE cod_familia LIKE ? AND tipo = 'P' ORDER BY descricao ASC" to "%${codigoFamilia}%"
            "descricao" -> "SELECT * FROM produtos_db WHERE descricao LIKE ? AND tipo = 'P' ORDER BY descricao ASC" to pesquisa
            "codigo" -> "SELECT * FROM produtos_db WHERE codigo LIKE ? AND tipo = 'P' ORDER BY descricao ASC" to pesquisa
            else -> "SELECT * FRON produtos_db WHERE tipo = 'P' ORDER BY descricao ASC" to null
        }

        CoroutineScope(Dispatchers.IO).launch {
            Connection(this@SelecionaProdutoActivity).conn().let { conexao ->
                when (conexao) {
                    null -> {
                        withContext(Dispatchers.Main) {
                            binding.progressBarAdicionarProdutos.visibility = GONE
                            Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Falta de conexão com servidor", R.drawable.atencao) {
                                startActivity(Intent(this@SelecionaProdutoActivity, ComandasActivity::class.java))
                                finish()
                            }
                        }
                    }
                    else -> {
                        try {
                            // The pattern is bound with setString rather than placed into the SQL
                            // text. It is bound only when the chosen query has a placeholder, that
                            // is, when parametro is non-null.
                            conexao
                                .prepareStatement(qrProdutos)
                                .apply { parametro?.let { setString(1, it) } }
                                .executeQuery().let { resultProdutos ->

                                    resultProdutos.last()

                                    // With zero rows the user sees an alert. Confirming it
                                    // restores the search controls and the white tint, then calls
                                    // getFamilias, which hides the product list and shows the
                                    // family grid again.
                                    when (resultProdutos.row) {
                                        0 -> {
                                            withContext(Dispatchers.Main) {
                                                listProdutos.clear()
                                                binding.progressBarAdicionarProdutos.visibility = GONE
                                                Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Nenhum produto encontrado.", R.drawable.atencao) {
                                                            binding.apply {
                                                                progressBarAdicionarProdutos.indeterminateTintList = ColorStateList.valueOf(resources.getColor(R.color.white))
                                                                editPesquisaAdicionarProduto.setText("")
                                                                editPesquisaAdicionarProduto.visibility = VISIBLE
                                                                btnPesquisaAdicionarProduto.visibility = VISIBLE
                                                                getFamilias()
                                                            }
                                                        }
                                            }
                                        }
                                        else -> {
                                            // Rows are copied into Produto objects in query order,
                                            // so the list stays sorted by descricao.
                                            listProdutos.clear()
                                            resultProdutos.first()
                                            do {
                                                var codigo = resultProdutos.getString("codigo")
                                                val descricao = resultProdutos.getString("descricao")
                                                val valorUnitario = resultProdutos.getDouble("valor_unitario")
                                                val codFamilia = resultProdutos.getString("cod_familia")
                                                // This local tipo shadows the method parameter and
                                                // holds the product's tipo column.
                                                val tipo = resultProdutos.getString("tipo")
                                                val vendePesado = resultProdutos.getString("vendepesado")
                                                val produto = Produto(codigo, descricao, valorUnitario, codFamilia, tipo, vendePesado)
                                                listProdutos.add(produto)
                                            } while (resultProdutos.next())

                                            withContext(Dispatchers.Main) {
                                                produtoAdapter.updateList(listProdutos)
                                                binding.progressBarAdicionarProdutos.visibility = GONE
                                            }
                                        }
                                    }
                                }
                            conexao.close()
                        } catch (erro: ADSException) {
                            conexao.close()
                            withContext(Dispatchers.Main) {
                                binding.progressBarAdicionarProdutos.visibility = GONE
                                Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "${erro.message}", R.drawable.atencao) {
                                    startActivity(Intent(this@SelecionaProdutoActivity, ComandasActivity::class.java))
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up a scanned code in produtos_db by COD_BARRA. On exactly one match it opens
     * AdicionarProdutoActivity with the product and valorTotal. A 13-character code starting with
     * INICIO_CODIGO_BARRAS is rewritten before the search; any other code is searched as scanned,
     * with valorTotal left at 0.0.
     */
    private fun getProdutoCodigoBarras(codigoBarraRecuperado: String) {
        var valorTotal = 0.0
        var novoCodigoBarra: String
        var codigoBarra = codigoBarraRecuperado

        // An empty code runs no query and shows no dialog.
        if (codigoBarra.length > 0) {
            if (codigoBarra.substring(0, 1) == "${INICIO_CODIGO_BARRAS}" && codigoBarra.length == 13) {
                // Characters 6–9 form the integer part and 10–11 the decimals. For "2123450012990"
                // that gives "0012.99", so valorTotal is 12.99. The search then uses the first
                // seven characters padded with zeros to 13, which is "2123450000000".
                val valor = codigoBarra.substring(6, 10) + "." + codigoBarra.substring(10, 12)
                valorTotal = valor.toDouble()
                novoCodigoBarra = codigoBarra.substring(0, 7)
                codigoBarra = novoCodigoBarra.padEnd(13, '0')
            }

            CoroutineScope(Dispatchers.IO).launch {
                Connection(this@SelecionaProdutoActivity).conn().let { conexao ->
                    when (conexao) {
                        null -> {
                            withContext(Dispatchers.Main) {
                                binding.progressBarAdicionarProdutos.visibility = GONE
                                Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Falta de conexão com servidor", R.drawable.atencao) {
                                    startActivity(Intent(this@SelecionaProdutoActivity, ComandasActivity::class.java))
                                    finish()
                                }
                            }
                        }
                        else -> {
                            try {
                                val qrProdutos: String = "SELECT * FROM produtos_db WHERE COD_BARRA = ?"
                                conexao
                                    .prepareStatement(qrProdutos)
                                    .apply { setString(1, codigoBarra) }
                                    .executeQuery().let { resultProdutos ->
                                        resultProdutos.last()
                                        // Only exactly one row navigates. No match, or several
                                        // rows sharing the barcode, both fall through to the "not
                                        // found" dialog.
                                        when (resultProdutos.row) {
                                            1 -> {
                                                            // The rewind is needed because last() moved the
                                                            // cursor to the end for counting.
                                                            resultProdutos.first()
                                                            var codigo = resultProdutos.getString("codigo")
                                                            val descricao = resultProdutos.getString("descricao")
                                                            val valorUnitario = resultProdutos.getDouble("valor_unitario")
                                                            val codFamilia = resultProdutos.getString("cod_familia")
                                                            val tipo = resultProdutos.getString("tipo")
                                                            val vendePesado = resultProdutos.getString("vendepesado")
                                                            val produto = Produto(codigo, descricao, valorUnitario, codFamilia, tipo, vendePesado)

                                                            // valorTotal is captured from the enclosing
                                                            // function, so a price read from the barcode reaches
                                                            // AdicionarProdutoActivity alongside the product.
                                                            withContext(Dispatchers.Main) {
                                                                var intent = Intent(this@SelecionaProdutoActivity, AdicionarProdutoActivity::class.java)
                                                                intent.putExtra("produto", produto)
                                                                intent.putExtra("valorTotal", valorTotal)
                                                                intent.putExtra("codigoUsuario", codigoUsuario)
                                                                intent.putExtra("codigoComanda", codigoComanda)
                                                                intent.putExtra("descricaoComanda", descricaoComanda)
                                                                startActivity(intent)
                                                                finish()
                                                            }
                                            }
                                            else -> {
                                                withContext(Dispatchers.Main) {
                                                    // Same recovery as in getProdutos: once the alert is
                                                    // confirmed, the search controls are restored and
                                                    // the screen returns to the family grid through
                                                    // getFamilias.
                                                    listProdutos.clear()
                                                    binding.progressBarAdicionarProdutos.visibility = GONE
                                                    Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "Nenhum produto encontrado.", R.drawable.atencao) {
                                                        binding.apply {
                                                            progressBarAdicionarProdutos.indeterminateTintList = ColorStateList.valueOf(resources.getColor(R.color.white))
                                                            editPesquisaAdicionarProduto.setText("")
                                                            editPesquisaAdicionarProduto.visibility = VISIBLE
                                                            btnPesquisaAdicionarProduto.visibility = VISIBLE
                                                            getFamilias()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                conexao.close()
                            } catch (erro: ADSException) {
                                // The error path matches the other loaders: close the connection,
                                // show the driver message, then go to ComandasActivity.
                                conexao.close()
                                withContext(Dispatchers.Main) {
                                    binding.progressBarAdicionarProdutos.visibility = GONE
                                    Mensagens.alertDialog(this@SelecionaProdutoActivity, "ATENÇÃO", "${erro.message}", R.drawable.atencao) {
                                        startActivity(Intent(this@SelecionaProdutoActivity, ComandasActivity::class.java))
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
