/*
 * Shows the products sold on one comanda. The comanda code and description come from intent
 * extras, and the user code comes from the COMANDAS_CA shared preferences. Each onResume reloads
 * the list through getProdutos on an IO coroutine. Tapping a row opens EditarProdutoActivity, and
 * the add button opens SelecionaProdutoActivity; both pass along the same comanda and user extras
 * and close this screen. Swiping left on a temporary item asks to confirm its deletion. Back asks
 * whether to save or discard temporary items when isTemp is set, and otherwise returns to
 * ComandasActivity.
 */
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
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.ProdutoVendido
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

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

    /**
     * Swipe handling reads this list by adapter row position, so its order must match the rows
     * shown by produtoVendidoAdapter.
     */
    var listProdutosVendidos: ArrayList<ProdutoVendido> = arrayListOf()
    lateinit var produtoVendidoAdapter: ProdutoVendidoAdapter
    private lateinit var dialog: AlertDialog
    /**
     * Sim on the exit dialog saves only when this is true, and otherwise shows the "ATENÇÃO"
     * warning. getProdutos resets it to false before each reload.
     */
    var statusMesa: Boolean = false
    /**
     * Chooses between the save/discard dialog and a plain return to ComandasActivity on Back.
     * getProdutos also resets it to false before each reload.
     */
    var isTemp: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // An empty string is the default when no codigoUsuario has been stored in the preferences.
        codigoUsuario = sharedPreference.getString("codigoUsuario", "").toString()
        codigoComanda = intent.getStringExtra("codigoComanda")
        descricaoComanda = intent.getStringExtra("descricaoComanda")

        // Each tap hands the tapped product and the comanda context to the editor. finish() then
        // removes this screen, so it does not sit under the editor on the back stack.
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


        // Same extras as the editor path, so the selection screen can reopen this comanda. This
        // screen is finished here as well.
        binding.fabAdicionarProdutoVendas.setOnClickListener {
            val intentSelecionaProduto = Intent(this, SelecionaProdutoActivity::class.java)
            intentSelecionaProduto.putExtra("codigoComanda", codigoComanda)
            intentSelecionaProduto.putExtra("codigoUsuario", codigoUsuario)
            intentSelecionaProduto.putExtra("descricaoComanda", descricaoComanda)
            startActivity(intentSelecionaProduto)
            finish()
        }


        // The callback is created enabled and tied to this activity's lifecycle, so it replaces
        // the default Back behaviour for as long as the screen is alive.
        onBackPressedDispatcher.addCallback(
            this, // Lifecycle owner
            object : OnBackPressedCallback(
                true
            ) {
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
                        // Não closes the dialog and then deletes the temporary items through
                        // excluirTemporarios.
                        btnDialogNao.setOnClickListener {
                            dialog.cancel()
                            excluirTemporarios()

                        }

                        // Sim closes the dialog first. It saves only when statusMesa is true;
                        // otherwise it shows a warning whose confirm lambda does nothing, and the
                        // user stays on this screen.
                        btnDialogSim.setOnClickListener {
                            dialog.cancel()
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
                        // The dialog field is assigned here, before show(). The button listeners
                        // above read it only on a click, which can only happen after this point.
                        dialog = builderDialog.create()
                        dialog.show()
                    } else {
                        startActivity(Intent(this@VendasActivity, ComandasActivity::class.java))
                        finish()
                    }


                }
            }
        )
        swipe()
    }

    /**
     * Moves this comanda's temporary items onto it (salvarProdutosBody). Only the "Sim" button
     * calls it, and only after a table (mesa) is set on at least one product.
     */
    private fun salvarProdutos() {
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            // Each call builds a fresh Ref.ObjectRef, so nothing is carried over between saves.
            salvarProdutosBody(Ref.ObjectRef())
        }
    }

    /**
     * Deletes one temporary item. Either result reloads the list, but a database error or no
     * connection closes the screen.
     */
    fun excluirItem(codigoProduto: Int) {
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            excluirItem(Ref.ObjectRef(), codigoProduto)
        }

    }

    fun getProdutos() {
        // Both flags are cleared before the load starts. While they stay false, Back goes straight
        // to ComandasActivity and Sim would show the mesa warning.
        isTemp = false
        statusMesa = false
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            carregarProdutos()
        }
    }

    /**
     * Deletes this user's temporary items on the comanda. This is the "Não" choice when leaving
     * with temporary products.
     */
    fun excluirTemporarios() {
        binding.pBarVendas.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            excluirTemporarios(Ref.ObjectRef())
        }
    }

    /**
     * Attaches swipe-to-delete to the products list. Drag is off, and only items with status "T"
     * can be swiped.
     */
    fun swipe() {
        val itemTouch = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only temporary items ("T") can be swiped
                val dragFlag = 0
                val swipeFlag: Int
                // The result is decided per row. "T" allows a swipe toward START (left in
                // left-to-right layouts). "L" and any other status give no swipe directions.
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

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Status, description and code are read from the list before any dialog opens, so
                // the confirm action gets the code of the row that was swiped. The code goes
                // through toInt().
                val swipePos = viewHolder.layoutPosition
                val status =
                    listProdutosVendidos[swipePos].status
                val descricao =
                    listProdutosVendidos[swipePos].descricaoProduto
                val codigo =
                    listProdutosVendidos[swipePos].codigo.toInt()
                // Only "T" rows can reach here, because getMovementFlags blocks every other
                // status. The confirm action receives the item code, and the cancel action
                // receives only the activity.
                if (status == "T") {
                    //Aqui vou configurar somente a deleção do item do pedido
                    Mensagens.alertConfirmacao(
                        this@VendasActivity,
                        titulo = descricao.toString(),
                        mensagem = "Confirma exclusão desse item ?",
                        icone = R.drawable.atencao, funPositive = ExcluirItemAction(this@VendasActivity, codigo),
                        funNegative = RecarregarProdutosAction(this@VendasActivity))


                }

            }
        }

        // The helper is attached directly to rvProdutosVendidos, so it acts on that list's view
        // holders and their layout positions.
        val itemHelper = ItemTouchHelper(itemTouch)
        itemHelper.attachToRecyclerView(binding.rvProdutosVendidos)
    }


    /**
     * getProdutos runs on every return to the foreground, including the first one after onCreate.
     * Changes made on other screens therefore appear here.
     */
    override fun onResume() {
        getProdutos()
        super.onResume()
    }
}
