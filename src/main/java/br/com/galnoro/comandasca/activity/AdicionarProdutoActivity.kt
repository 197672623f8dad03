/*
 * Shows one product's code and description, takes a quantity, table number and note, and saves
 * them as a temporary row on the current order ticket. getExtras reads the product, user and
 * ticket from the intent, and onCreate uses them to set up the form. salvarProduto reads the form
 * on the main thread, does the database work in an IO coroutine, and switches to Main for every
 * view change. Before inserting, it checks that the ticket's status is still "O". Otherwise
 * excluirTemporarios deletes this user's temporary rows for the ticket.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.databinding.ActivityAdicionarProdutoBinding
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Produto
import com.torvilin.jdbc.advantage.ADSException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdicionarProdutoActivity : AppCompatActivity() {

    /**
     * Set only by getExtras, and only when the "produto" extra is present. onCreate reads it only
     * after getExtras has confirmed it is initialized.
     */
    private lateinit var produto: Produto

    /**
     * These three values are passed back to VendasActivity on back or on a successful save.
     * codigoComanda and codigoUsuario also key the temporary rows on insert and delete.
     */
    var codigoComanda: String = ""
    var codigoUsuario: String = ""
    var descricaoComanda: String = ""

    /**
     * Optional intent extra, 0.0 when absent. It is used only to pre-fill the locked quantity of a
     * weighed product and is shadowed by a local of the same name in salvarProduto.
     */
    private var valorTotal: Double = 0.0

    private val binding: ActivityAdicionarProdutoBinding by lazy {
        ActivityAdicionarProdutoBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The form is filled only when getExtras found the product and all three non-empty ticket
        // strings.
        if (getExtras()) {
            binding.textCodigoAdicionarProduto.text = produto.codigo
            binding.textDescricaoAdicionarProduto.text = produto.descricao
            // "S" marks a product sold by weight, so the quantity field is always locked. With no
            // total it shows "0" and reveals the weighed-product label. Otherwise the quantity is
            // derived from the total.
            if (produto.vendePesado == "S") {
                if (valorTotal == 0.0 ) {
                    binding.editQuantidadeAdicionarProduto.setText("0")
                    binding.editQuantidadeAdicionarProduto.isEnabled = false
                    binding.textPesadoAdicionarProduto.visibility = View.VISIBLE
                } else {
                    binding.editQuantidadeAdicionarProduto.isEnabled = false
                    // Locale.ENGLISH gives a dot decimal separator whatever the device locale. For
                    // example, valorTotal 15.0 with valorUnitario 30.0 gives "0.500".
                    binding.editQuantidadeAdicionarProduto.setText(
                        String.format(Locale.ENGLISH,"%,.3f", valorTotal / produto.valorUnitario))
                }
            }
        }

        binding.fabSalvarAdicionarProduto.setOnClickListener {
            salvarProduto()
        }

        // Back does not simply pop this screen. It opens VendasActivity with the ticket extras and
        // finishes this activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent(this@AdicionarProdutoActivity, VendasActivity::class.java)
                intent.putExtra("codigoUsuario", codigoUsuario)
                intent.putExtra("codigoComanda", codigoComanda)
                intent.putExtra("descricaoComanda", descricaoComanda)
                startActivity(intent)
                finish()
            }
        })
    }

    private fun salvarProduto() {

        val codigoProduto = produto.codigo
        val descricaoProduto = produto.descricao
        val observacao = binding.editObservacaoAdicionarProduto.text.toString()
        // An empty field counts as one unit. A weighed product with no total keeps "0", so its
        // quantity and total are both 0.0.
        val quantidade = if (binding.editQuantidadeAdicionarProduto.text.isNotEmpty()) binding.editQuantidadeAdicionarProduto.text.toString().toDouble() else 1.0
        val valorUnitario = produto.valorUnitario
        // This screen adds no extras, so the add-on value is fixed at 0.0 and the add-on text is
        // empty.
        val valorAdicionais = 0.0
        val adicionais = ""
        // An empty table field is stored as table 0.
        val mesa = if (binding.editMesaAdicionarProduto.text.isNotEmpty()) binding.editMesaAdicionarProduto.text.toString().toInt() else 0
        // Computed from the form quantity, not from the valorTotal extra. For example, 2.5 × 4.0
        // gives 10.0.
        val valorTotal = quantidade * valorUnitario

        // Shown before the IO work starts. Each handled path hides it again on the main thread.
        binding.progressBarAdicionarProduto.visibility = View.VISIBLE

        CoroutineScope(Dispatchers.IO).launch {
            val connection = Connection(this@AdicionarProdutoActivity)
            var conn: java.sql.Connection? = null

            // A null result is treated as "no connection to the server" and leads back to
            // ComandasActivity.
            conn = connection.conn()

            try {

                if (conn == null) {

                    withContext(Dispatchers.Main) {
                        binding.progressBarAdicionarProduto.visibility = View.GONE

                        Mensagens.alertDialog(this@AdicionarProdutoActivity,
                            "ATENÇÃO",
                            "Sem conexão com servidor",
                            R.drawable.atencao) {
                            val intent = Intent(this@AdicionarProdutoActivity, ComandasActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }

                } else {
                    //verificar se a comanda ainda está aberta
                    val stmt = conn.prepareStatement("SELECT status FROM comandas_db WHERE codigo = ?")
                    stmt.setString(1, codigoComanda)
                    val rs = stmt.executeQuery()

                    // The ticket is looked up by its code, and only status "O" allows the insert
                    // to go ahead.
                    rs.first()
                    if (rs.getString("status") != "O") {
                        withContext(Dispatchers.Main) {
                            binding.progressBarAdicionarProduto.visibility = View.GONE
                            Mensagens.alertDialog(this@AdicionarProdutoActivity,
                                "ATENÇÃO",
                                "Essa comanda não está mais aberta",
                                R.drawable.atencao) {
                                // The dialog callback reuses this open connection, which
                                // excluirTemporarios closes when it finishes.
                                excluirTemporarios(conn)
                            }
                        }
                    } else {

                        val statement = conn.createStatement()
                        // The insert runs inside an explicit transaction that is committed right
                        // after it.
                        statement.execute("BEGIN TRANSACTION")

                        // The literal status 'T' marks the row as temporary. That is the same flag
                        // excluirTemporarios matches when it deletes.
                        val sql = "INSERT INTO produtos_temp_db " +
                                "(cod_mesa, cod_produto, descricao, quantidade, valor_unitario, valor_adicionais, " +
                                "valor_total, observacao, mesa, adicional, usuario, status) " +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'T' )"

                        // Bound parameters so typed text (e.g. an apostrophe in the note) cannot break the SQL
                        val insert = conn.prepareStatement(sql)
                        insert.setString(1, codigoComanda)
                        insert.setString(2, codigoProduto)
                        insert.setString(3, descricaoProduto)
                        insert.setDouble(4, quantidade)
                        insert.setDouble(5, valorUnitario)
                        insert.setDouble(6, valorAdicionais)
                        insert.setDouble(7, valorTotal)
                        insert.setString(8, observacao)
                        insert.setInt(9, mesa)
                        insert.setString(10, adicionais)
                        insert.setString(11, codigoUsuario)
                        insert.execute()
                        statement.execute("COMMIT WORK")

                        withContext(Dispatchers.Main) {
                            binding.progressBarAdicionarProduto.visibility = View.GONE
                            Mensagens.alertDialog(this@AdicionarProdutoActivity,
                                "SUCESSO",
                                "Produto foi salvo com sucesso",
                                R.drawable.baseline_check_circle_24) {
                                val intent = Intent(this@AdicionarProdutoActivity, VendasActivity::class.java)
                                intent.putExtra("codigoUsuario", codigoUsuario)
                                intent.putExtra("codigoComanda", codigoComanda)
                                intent.putExtra("descricaoComanda", descricaoComanda)
                                startActivity(intent)
                                finish()
                            }
                        }
                        // Closed once the success dialog is scheduled. The dialog callback only
                        // navigates and does not use the connection.
                        conn.close()
                    }
                }
            } catch (e: ADSException) {
                // Safe-call close, because conn is nullable.
                conn?.close()
                withContext(Dispatchers.Main) {
                    binding.progressBarAdicionarProduto.visibility = View.GONE
                    // The intent is built before the dialog, and the dialog callback starts it.
                    val intent = Intent(this@AdicionarProdutoActivity, ComandasActivity::class.java)
                    Mensagens.alertDialog(this@AdicionarProdutoActivity,
                        "ATENÇÃO",
                        e.message.toString(),
                        R.drawable.atencao) {
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Called from a dialog callback on the main thread. The progress bar is shown there, and the
     * delete runs in an IO coroutine on the connection handed over by salvarProduto.
     */
    fun excluirTemporarios(conn: java.sql.Connection) {
        binding.progressBarAdicionarProduto.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val statement = conn.prepareStatement(
                    "DELETE FROM produtos_temp_db WHERE status = 'T' AND cod_mesa = ? AND usuario = ?")
                statement.setString(1, codigoComanda)
                statement.setString(2, codigoUsuario)
                statement.execute()
                withContext(Dispatchers.Main) {
                    binding.progressBarAdicionarProduto.visibility = View.GONE
                    val intent = Intent(this@AdicionarProdutoActivity, ComandasActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                // Closed after the switch to ComandasActivity has been posted. The catch branch
                // closes it before showing the error.
                conn.close()
            } catch (e: ADSException) {
                conn.close()
                withContext(Dispatchers.Main) {
                    binding.progressBarAdicionarProduto.visibility = View.GONE
                    val intent = Intent(this@AdicionarProdutoActivity, ComandasActivity::class.java)
                    Mensagens.alertDialog(this@AdicionarProdutoActivity,
                        "ATENÇÃO",
                        e.message.toString(),
                        R.drawable.atencao) {
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the product was read and the user, ticket code and ticket description
     * are all non-empty. valorTotal is optional and never affects the result.
     */
    private fun getExtras(): Boolean {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("produto")) {
                // API 33 added the typed getSerializableExtra. Older versions use the untyped call
                // and a cast.
                if (Build.VERSION.SDK_INT >= 33) {
                    produto = intent.getSerializableExtra("produto", Produto::class.java)!!
                } else {
                    produto = intent.getSerializableExtra("produto") as Produto
                }
            }
        }
        // Each string falls back to "" when the key holds null, which makes the final check return
        // false.
        if (intent.extras?.containsKey("codigoUsuario") == true) {
            codigoUsuario = intent.getStringExtra("codigoUsuario")?: ""
        }
        if (intent.extras?.containsKey("codigoComanda") == true) {
            codigoComanda = intent.getStringExtra("codigoComanda")?: ""
        }
        if (intent.extras?.containsKey("descricaoComanda") == true) {
            descricaoComanda = intent.getStringExtra("descricaoComanda")?: ""
        }
        if (intent.extras?.containsKey("valorTotal") == true) {
            valorTotal = intent.getDoubleExtra("valorTotal", 0.0)
        }

        // produto is lateinit, so it is checked as initialized; a missing string key leaves its
        // field empty.
        if (::produto.isInitialized && codigoUsuario.isNotEmpty() && codigoComanda.isNotEmpty() && descricaoComanda.isNotEmpty()) {
            return true
        }

        return false
    }
}
