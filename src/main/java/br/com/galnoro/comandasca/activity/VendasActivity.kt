package br.com.galnoro.comandasca.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.adapter.ProdutoVendidoAdapter
import br.com.galnoro.comandasca.databinding.ActivityVendasBinding
import br.com.galnoro.comandasca.helper.AcessoBanco
import br.com.galnoro.comandasca.helper.Constants
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.ProdutoVendido
import com.torvilin.jdbc.advantage.ADSException
import java.sql.Connection
import java.sql.PreparedStatement
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VendasActivity : AppCompatActivity() {

    val binding by lazy {
        ActivityVendasBinding.inflate(layoutInflater)
    }
    var codigoUsuario: String? = null
    var codigoComanda: String? = null
    var descricaoComanda: String? = null
    var valorTotalVenda: Double = 0.0
    private val sharedPreference: SharedPreferences by lazy {
        getSharedPreferences("COMANDAS_CA", MODE_PRIVATE)
    }

    var listProdutosVendidos: ArrayList<ProdutoVendido> = arrayListOf()
    lateinit var produtoVendidoAdapter: ProdutoVendidoAdapter
    private lateinit var dialog: AlertDialog
    var statusMesa: Boolean = false
    var isTemp: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // A missing preference becomes "", and toInt fails later when saving.
        codigoUsuario = sharedPreference.getString("codigoUsuario", "").toString()
        codigoComanda = intent.getStringExtra("codigoComanda")
        descricaoComanda = intent.getStringExtra("descricaoComanda")

        // Tapping a product opens the editor and finishes this activity. The editor is then
        // responsible for navigating back.
        produtoVendidoAdapter = ProdutoVendidoAdapter { produtoVendido ->
            val intent = Intent(this, EditarProdutoActivity::class.java)
            intent.putExtra("produtoVendido", produtoVendido)
            intent.putExtra("codigoUsuario", codigoUsuario)
            intent.putExtra("codigoComanda", codigoComanda)
            intent.putExtra("descricaoComanda", descricaoComanda)
            startActivity(intent)
            finish()
        }

        binding.rvProdutosVendidos.adapter = produtoVendidoAdapter
        binding.rvProdutosVendidos.layoutManager = LinearLayoutManager(this)


        // This activity is finished when product selection starts, so the return path depends on
        // SelecionaProdutoActivity starting it again with the same extras.
        binding.fabAdicionarProdutoVendas.setOnClickListener {
            val intentSelecionaProduto = Intent(this, SelecionaProdutoActivity::class.java)
            intentSelecionaProduto.putExtra("codigoComanda", codigoComanda)
            intentSelecionaProduto.putExtra("codigoUsuario", codigoUsuario)
            intentSelecionaProduto.putExtra("descricaoComanda", descricaoComanda)
            startActivity(intentSelecionaProduto)
            finish()
        }


        onBackPressedDispatcher.addCallback(
            this, // Lifecycle owner
            object : OnBackPressedCallback(
                true
            ) {
                // The dialog is rebuilt on every back press. Each button cancels the shared dialog
                // field first, and that field holds the last created dialog.
                override fun handleOnBackPressed() {
                    // With temporary products, ask whether to save or discard them first
                    if (isTemp) {
                        val builderDialog = AlertDialog.Builder(this@VendasActivity)
                        val inflater = layoutInflater
                        val viewDialog: View =
                            inflater.inflate(R.layout.dialog_salvar_produtos, null)
                        val btnDialogSim: Button = viewDialog.findViewById(R.id.btnDialogSim)
                        val btnDialogNao: Button = viewDialog.findViewById(R.id.btnDialogNao)
                        val btnDialogCancelar: Button =
                            viewDialog.findViewById(R.id.btnDialogCancelar)
                        btnDialogNao.setOnClickListener {
                            dialog.cancel()
                            excluirTemporarios()

                        }

                        btnDialogSim.setOnClickListener {
                            dialog.cancel()
                            // statusMesa is true when at least one loaded product has a non-empty
                            // mesa.
                            if (statusMesa) {
                                salvarProdutos()
                            } else {
                                Mensagens.alertDialog(
                                    this@VendasActivity,
                                    "ATENÇÃO",
                                    "Adicione a mesa em pelo menos um dos produtos adicionados.",
                                    R.drawable.atencao
                                ) {
                                }
                            }

                        }

                        btnDialogCancelar.setOnClickListener {
                            dialog.cancel()
                        }
                        builderDialog.setView(viewDialog)
                        dialog = builderDialog.create()
                        dialog.show()
                    } else {
                        // Without temporary products, back always goes to ComandasActivity instead
                        // of popping the task stack.
                        startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                        finish()
                    }


                }
            }
        )
        swipe()
    }

    /**
     * Turns this comanda's temporary items into launched ones, stamping the user with today's date
     * and time. Only the "Sim" button calls it, and only after a table (mesa) is set on at least
     * one product.
     */
    private fun salvarProdutos() {
        var resultSalvarProdutos: Int? = null
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val conexao = AcessoBanco().conectaAdvantage(this@VendasActivity)
                if (conexao != null) {
                    val ps: PreparedStatement =
                        conexao.prepareStatement(Constants.UPDATE_PRODUTOS_VENDIDOS)
                    // codigoUsuario comes from preferences with "" as the default, so a missing
                    // user makes toInt throw. The catch then shows the error and returns to
                    // ComandasActivity.
                    ps.setInt(1, codigoUsuario?.toInt()!!)
                    // Date and time are sent as separately formatted strings, using the device's
                    // default time zone, in the forms yyyy-MM-dd and HH:mm:ss.
                    val formatador = SimpleDateFormat("yyyy-MM-dd")
                    val dataFormatada: String = formatador.format(Date())
                    ps.setString(2, dataFormatada)
                    val formatadorHora = SimpleDateFormat("HH:mm:ss")
                    val horaFormatada: String = formatadorHora.format(Date())
                    ps.setString(3, horaFormatada)
                    ps.setString(4, "T")
                    ps.setString(5, "N")
                    ps.setString(6, codigoComanda!!.padStart(5, '0'))
                    resultSalvarProdutos = ps.executeUpdate()
                    withContext(Dispatchers.Main) {
                        binding.pBarVendas.visibility = View.GONE
                        // Zero updated rows is reported but still navigates back, the same way
                        // success does.
                        if (resultSalvarProdutos!! > 0) {
                            Mensagens.alertDialog(this@VendasActivity, "SUCESSO", "Produtos salvos com sucesso.", R.drawable.atencao) {
                                startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                                finish()
                            }
                        } else {
                            Mensagens.alertDialog(this@VendasActivity, "ATENÇÃO", "Nenhum produto encontrado para salvar.", R.drawable.atencao) {
                                startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                                finish()
                            }
                        }
                    }
                } else {
                    // Without a connection the progress bar is left visible and the user stays on
                    // this screen.
                    withContext(Dispatchers.Main) {
                        Mensagens.alertDialog(
                            this@VendasActivity,
                            "ATENÇÃO",
                            "Sem conexão com o servidor. Tente novamente mais tarde",
                            R.drawable.atencao
                        ) {
                        }
                    }
                }
            } catch (throwableError: Throwable) {
                withContext(Dispatchers.Main) {
                    Mensagens.alertDialog(
                        this@VendasActivity,
                        "ATENÇÃO",
                        throwableError.message ?: "Erro desconhecido ao salvar os produtos.",
                        R.drawable.atencao
                    ) {
                        startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Soft-deletes one temporary item by setting it to "D". Either result reloads the list, but a
     * database error or no connection closes the screen.
     */
    fun excluirItem(codigoProduto: Int) {
        var conexao: Connection? = null
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            conexao = AcessoBanco().conectaAdvantage(this@VendasActivity)
            if (conexao != null) {
                try {
                    var rsExcluirProduto = 0
                    val ps: PreparedStatement =
                        conexao!!.prepareStatement(Constants.UPDATE_EXCLUIR_ITEM_COMANDA)
                    ps.setString(1, "D")
                    // Comanda codes are left-padded with zeros to five characters for the key
                    // column: "42" becomes "00042". A code already longer than five is kept as is.
                    ps.setString(2, codigoComanda!!.padStart(5, '0'))
                    ps.setString(3, codigoProduto.toString())
                    ps.setString(4, "T")
                    // A count of zero means no row matched this comanda, product and "T" status,
                    // and the user is told the product was not found.
                    rsExcluirProduto = ps.executeUpdate()
                    withContext(Dispatchers.Main) {
                        binding.pBarVendas.visibility = View.GONE
                        if (rsExcluirProduto == 0) {
                            Mensagens.alertDialog(
                                this@VendasActivity,
                                "ATENÇÃO",
                                "Erro ao excluir, produto não encontrado",
                                R.drawable.atencao
                            ) {
                                getProdutos()
                            }
                        } else {
                            Mensagens.alertDialog(
                                this@VendasActivity,
                                "SUCESSO",
                                "Produto excluido com sucesso",
                                R.drawable.atencao
                            ) {
                                getProdutos()
                            }
                        }
                    }
                } catch (e: ADSException) {
                    withContext(Dispatchers.Main) {
                        Mensagens.alertDialog(
                            this@VendasActivity,
                            "ATENÇÃO",
                            e.message.toString(),
                            R.drawable.atencao
                        ) {
                            finish()
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    Mensagens.alertDialog(
                        this@VendasActivity,
                        "ATENÇÃO",
                        "Sem conexão com servidor.",
                        R.drawable.atencao
                    ) {
                        finish()
                    }
                }
            }
        }

    }

    fun getProdutos() {
        var statusPedido: String? = null
        // isTemp is cleared before the query, so back navigation uses the non-temporary path until
        // this load finishes.
        isTemp = false
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            var msgErro: String = ""
            try {
                val conexao = AcessoBanco().conectaAdvantage(this@VendasActivity)
                if (conexao != null) {
                    val ps: PreparedStatement =
                        conexao.prepareStatement(Constants.SELECT_GET_PRODUTOS)
                    ps.setString(1, codigoComanda!!.padStart(5, '0'))
                    val resultGetProdutos = ps.executeQuery()
                    // These flags and the list are reset on the IO thread before the rows are
                    // read. The UI sees them again only after the final switch to Main.
                    statusMesa = false
                    listProdutosVendidos.clear()
                    withContext(Dispatchers.Main) {
                        binding.tvCardComandaDescricao.text =
                            descricaoComanda!!.replaceFirstChar(Char::uppercase)
                    }
                    var valorTotalProduto: Double
                    var quantidadeProdutos: Double
                    var precoVenda: Double
                    var produtoVendido: ProdutoVendido
                    // Every column read is forced non-null with !!, so a NULL in any mapped column
                    // throws; the outer catch turns that into an error dialog that returns to
                    // ComandasActivity.
                    while (resultGetProdutos.next()) {
                        valorTotalProduto = resultGetProdutos.getString(7)!!.toDouble()
                        quantidadeProdutos = resultGetProdutos.getString(5)!!.toDouble()
                        // The unit price is derived from the stored line total, not read directly:
                        // a total of 12.50 for 2.5 units gives 5.0. A quantity of zero gives
                        // Infinity or NaN, not an exception.
                        precoVenda = valorTotalProduto / quantidadeProdutos
                        produtoVendido = ProdutoVendido(
                            codigo = resultGetProdutos.getString(6)!!,
                            codigoComanda = resultGetProdutos.getString(2)!!,
                            descricaoProduto = resultGetProdutos.getString(4)!!,
                            quantidadeProduto = resultGetProdutos.getString(5)!!.toDouble(),
                            valorTotalProduto = resultGetProdutos.getString(7)!!.toDouble(),
                            valorUnitario = precoVenda,
                            mesa = resultGetProdutos.getString(15)!!,
                            codicionalPagamento = resultGetProdutos.getString(14)!!,
                            status = resultGetProdutos.getString(21)!!
                        )
                        if (resultGetProdutos.getString(15)!!.isNotEmpty()) {
                            statusMesa = true
                        }
                        statusPedido = resultGetProdutos.getString(9)!!
                        // One row with status "F" marks the whole order as temporary, and that
                        // makes the back button ask about saving before it leaves.
                        if (statusPedido.equals("F")) {
                            isTemp = true
                        }

                        listProdutosVendidos.add(produtoVendido)
                    }
                } else {
                    // Confirming the no-connection dialog retries the load without limit.
                    withContext(Dispatchers.Main) {
                        Mensagens.alertDialog(
                            this@VendasActivity,
                            "ATENÇÃO",
                            "Sem conexão com servidor.",
                            R.drawable.atencao
                        ) {
                            getProdutos()
                        }
                    }
                }
            } catch (throwableError: Throwable) {
                // A null message becomes "null", which is non-empty, so every caught failure still
                // produces an error dialog.
                msgErro = throwableError.message.toString()

            }
            withContext(Dispatchers.Main) {
                if (msgErro.isNotEmpty()) {
                    Mensagens.alertDialog(
                        this@VendasActivity,
                        "ATENÇÃO",
                        msgErro,
                        R.drawable.atencao
                    ) {
                        startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                        finish()
                    }
                } else {
                    // statusPedido keeps only the last row's value, so the title follows the final
                    // row while isTemp follows any row.
                    if (statusPedido.equals("F")) {
                        binding.tvTituloProdutos.text = "PRODUTOS TEMPORÁRIOS"
                    } else {
                        binding.tvTituloProdutos.text = "PRODUTOS LANÇADOS NA COMANDA"
                    }
                    // With an empty result the list is never submitted and the progress bar stays
                    // visible, so the adapter keeps its previous contents.
                    if (listProdutosVendidos.size > 0) {
                        binding.pBarVendas.visibility = View.GONE
                        // A copy is submitted, so the adapter's list is not the same object that
                        // the next load clears and refills.
                        produtoVendidoAdapter.submitList(listProdutosVendidos.toList())
                    }
                }
            }
        }
    }

    /**
     * Soft-deletes every "T" item on the comanda by marking it "D". This is the "Não" choice when
     * leaving with temporary products.
     */
    fun excluirTemporarios() {
        var resultExcluirTemporarios: Int? = null
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val conexao = AcessoBanco().conectaAdvantage(this@VendasActivity)
                if (conexao != null) {

                    val ps: PreparedStatement =
                        conexao.prepareStatement(Constants.UPDATE_EXCLUIR_ITENS)
                    ps.setString(1, "D")
                    ps.setString(2, codigoComanda!!.padStart(5, '0'))
                    ps.setString(3, "T")
                    resultExcluirTemporarios = ps.executeUpdate()
                    withContext(Dispatchers.Main) {
                        binding.pBarVendas.visibility = View.GONE
                        // Zero rows leaves the user here and reloads. Any deletion returns to the
                        // comanda list.
                        if (resultExcluirTemporarios == 0) {
                            Mensagens.alertDialog(
                                this@VendasActivity,
                                "ATENÇÃO",
                                "Nenhum item para excluir.",
                                R.drawable.atencao
                            ) {
                                getProdutos()
                            }
                        } else {
                            Mensagens.alertDialog(
                                this@VendasActivity,
                                "SUCESSO",
                                "Todos os produtos em aberto, foram deletados",
                                R.drawable.atencao
                            ) {
                                startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                                finish()
                            }

                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        Mensagens.alertDialog(
                            this@VendasActivity,
                            "ATENÇÃO",
                            "Sem conexão com servidor.",
                            R.drawable.atencao
                        ) {
                            getProdutos()
                        }
                    }
                }
            } catch (throwableError: Throwable) {
                withContext(Dispatchers.Main) {
                    Mensagens.alertDialog(
                        this@VendasActivity,
                        "ATENÇÃO",
                        throwableError.message.toString(),
                        R.drawable.atencao
                    ) {
                        getProdutos()
                    }
                }
            }
        }
    }

    fun swipe() {
        val itemTouch = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only temporary items ("T") can be swiped
                val dragFlag = 0
                val swipeFlag: Int
                // The status lookup uses the activity's own list, which is refilled in the
                // background during a reload. A position past its end throws
                // IndexOutOfBoundsException.
                if (listProdutosVendidos[viewHolder.layoutPosition].status == "T") {
                    swipeFlag = ItemTouchHelper.START
                } else if (listProdutosVendidos[viewHolder.layoutPosition].status == "L") {
                    swipeFlag = 0
                } else {
                    swipeFlag = 0
                }

                return makeMovementFlags(dragFlag, swipeFlag)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // return false se não implementar o onMove.
                return false
            }

            // Items can only be swiped when their status is "T", yet status is checked again here
            // before the confirmation. Cancelling reloads the products so that the swiped row
            // comes back into view.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val swipePos = viewHolder.layoutPosition
                val status =
                    listProdutosVendidos[swipePos].status
                val descricao =
                    listProdutosVendidos[swipePos].descricaoProduto
                // The product code is parsed as Int, so a non-numeric code throws here on the main
                // thread.
                val codigo =
                    listProdutosVendidos[swipePos].codigo.toInt()
                if (status == "T") {
                    //Aqui vou configurar somente a deleção do item do pedido
                    Mensagens.alertConfirmacao(
                        this@VendasActivity,
                        null,
                        null,
                        descricao.toString(),
                        "Confirma exclusão desse item ?",
                        R.drawable.atencao, { excluirItem(codigo) },
                        { getProdutos() })


                }

            }
        }

        val itemHelper = ItemTouchHelper(itemTouch)
        itemHelper.attachToRecyclerView(binding.rvProdutosVendidos)
    }


    /**
     * Products reload on every resume, which includes the first display after onCreate. The list
     * therefore also refreshes after a dialog or another screen returns here.
     */
    override fun onResume() {
        getProdutos()
        super.onResume()
    }
}
