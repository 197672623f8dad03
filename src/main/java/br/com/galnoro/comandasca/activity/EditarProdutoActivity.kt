/*
 * Lets a user edit one sold item of an order from the data passed in Intent extras, and save its
 * quantity, table and note to the produtos_temp_db table on a background coroutine. getExtras must
 * run first: it fills produtoVendido and the three order/user codes, and every later step reads
 * them. onCreate fills the form and unlocks editing only for items whose status is "T".
 * salvarProduto first checks that the order's status is still "O" and then updates the row;
 * otherwise excluirTemporarios removes this user's "T" rows for the order. Each outcome shows a
 * dialog and moves to VendasActivity, which gets the three codes, or to ComandasActivity.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.databinding.ActivityEditarProdutoBinding
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.ProdutoVendido
import com.torvilin.jdbc.advantage.ADSException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditarProdutoActivity : AppCompatActivity() {
    /**
     * Created on first access, so setContentView and every later use, including getExtras, share
     * one inflated layout.
     */
    val binding: ActivityEditarProdutoBinding by lazy {
        ActivityEditarProdutoBinding.inflate(layoutInflater)
    }
    /**
     * Set only by getExtras, and reading it before then throws; getExtras checks it with
     * isInitialized instead of reading it.
     */
    private lateinit var produtoVendido: ProdutoVendido
    /**
     * These three stay empty unless getExtras finds their extras; they are forwarded to
     * VendasActivity, and two of them filter the delete in excluirTemporarios.
     */
    var codigoUsuario: String = ""
    var codigoComanda: String = ""
    var descricaoComanda: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        /* aparelho roda somente em portrait */
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // True only when the item and all three codes are present and non-empty; otherwise the
        // form keeps its layout defaults, but the save listener and back handler below are still
        // registered.
        if (getExtras()) {

            /* valores */
            binding.textCodigoEditarProduto.text = produtoVendido.codigoProduto
            binding.textDescricaoEditarProduto.text = produtoVendido.descricaoProduto
            binding.editObservacaoEditarProduto.setText(produtoVendido.observacao)
            binding.editMesaEditarProduto.setText(produtoVendido.mesa.toString())
            binding.editQuantidadeEditarProduto.setText(produtoVendido.quantidade.toString())

            /* data e hora do lançamento */
            if (produtoVendido.signature != "") {
                // Drops the first eight characters and turns dashes into spaces, so
                // "ABCDEFGHxx-yy" shows as "xx yy"; a non-empty signature shorter than eight
                // characters would throw.
                binding.textDataLancamento.text =
                    produtoVendido.signature.substring(8).replace("-", " ")
            }

            // Only status "T" items can be changed; any other status makes the whole form
            // read-only and shows the launch date instead.
            if (produtoVendido.status == "T") {
                /* salvar e alterar observação e mesa */
                binding.fabSalvarEditarProduto.isEnabled = true
                binding.editObservacaoEditarProduto.isEnabled = true
                binding.editMesaEditarProduto.isEnabled = true
                binding.textDataLancamento.visibility = View.GONE

                if (produtoVendido.quantidade == 0.0) {
                    /* produto pesado: quantidade não pode ser alterada */
                    binding.editQuantidadeEditarProduto.isEnabled = false
                    binding.textPesadoEditarProduto.visibility = View.VISIBLE
                } else {
                    binding.editQuantidadeEditarProduto.isEnabled = true
                }

            } else {
                // Disabling alone keeps the button's colour, so it is also tinted colorBege to
                // look inactive.
                binding.fabSalvarEditarProduto.isEnabled = false
                binding.fabSalvarEditarProduto.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.colorBege))

                /* não permitido alterar observação, mesa e quantidade */
                binding.editObservacaoEditarProduto.isEnabled = false
                binding.editMesaEditarProduto.isEnabled = false
                binding.editQuantidadeEditarProduto.isEnabled = false

                /* mostra a data e hora do lançamento */
                binding.textDataLancamento.visibility = View.VISIBLE
            }
        }

        binding.fabSalvarEditarProduto.setOnClickListener {
            salvarProduto()
        }

        // Back is intercepted while this activity is active: instead of returning to the previous
        // screen, a new VendasActivity is started with the three codes and this one is finished.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val vendas =
                        Intent(this@EditarProdutoActivity, VendasActivity::class.java).apply {
                            putExtra("codigoUsuario", codigoUsuario)
                            putExtra("codigoComanda", codigoComanda)
                            putExtra("descricaoComanda", descricaoComanda)
                        }
                    startActivity(vendas)
                    finish()
                }
            }
        )
    }

    /**
     * Reads each extra only when the bundle exists and has that key; a string key holding null is
     * stored as "".
     */
    private fun getExtras(): Boolean {
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("produtoVendido")) {
                // API 33 and up use the typed lookup and !! throws on null; older versions cast,
                // which throws if the value is null or not a ProdutoVendido.
                produtoVendido =
                    if (Build.VERSION.SDK_INT >= 33) intent.getSerializableExtra(
                        "produtoVendido",
                        ProdutoVendido::class.java
                    )!!
                    else intent.getSerializableExtra("produtoVendido") as ProdutoVendido

                if (produtoVendido.quantidade == 0.0) {
                    // For any item that reaches the status branches in onCreate, this setting is
                    // overwritten there.
                    binding.editQuantidadeEditarProduto.isEnabled = true
                } else {
                    binding.editQuantidadeEditarProduto.isEnabled = false
                }
            }
        }

        if (intent.extras != null) {
            if (intent.extras!!.containsKey("codigoUsuario")) {
                codigoUsuario = intent.getStringExtra("codigoUsuario") ?: ""
            }
        }

        if (intent.extras != null) {
            if (intent.extras!!.containsKey("codigoComanda")) {
                codigoComanda = intent.getStringExtra("codigoComanda") ?: ""
            }
        }

        if (intent.extras != null) {
            if (intent.extras!!.containsKey("descricaoComanda")) {
                descricaoComanda = intent.getStringExtra("descricaoComanda") ?: ""
            }
        }

        return ::produtoVendido.isInitialized && codigoUsuario.isNotEmpty() &&
                codigoComanda.isNotEmpty() && descricaoComanda.isNotEmpty()
    }

    private fun salvarProduto() {
        val codigo = produtoVendido.codigo.toInt()
        val observacao = binding.editObservacaoEditarProduto.text.toString()
        // An empty quantity field saves 1.0 and an empty table field saves 0.
        val quantidade = if (binding.editQuantidadeEditarProduto.text.isNotEmpty()) {
            binding.editQuantidadeEditarProduto.text.toString().toDouble()
        } else 1.0
        val valorUnitario = produtoVendido.valorUnitario
        val valorAdicionais = produtoVendido.valorAdicionais
        val adicionais = produtoVendido.adicionais
        val mesa = if (binding.editMesaEditarProduto.text.isNotEmpty()) {
            binding.editMesaEditarProduto.text.toString().toInt()
        } else 0
        // The additionals are kept, and the total is unit price times quantity plus their value:
        // 2.5 × 4.0 + 1.0 = 11.0. A weighed item (quantity 0) keeps the total it was saved with.
        val valorTotal = if (produtoVendido.quantidade == 0.0) produtoVendido.valorTotal else valorUnitario * quantidade + valorAdicionais

        // Each of the outcome branches below hides this again on the main thread before showing
        // its dialog.
        binding.progressBarEditarProduto.visibility = View.VISIBLE

        // Database work runs on the IO dispatcher, and every view or navigation change switches
        // back with withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            // conn() returning null leads to the "no connection" branch below.
            val connection = Connection(this@EditarProdutoActivity)

            /* conecta ao servidor */
            val conn = connection.conn()

            try {
                if (conn != null) {
                    /* checa se a comanda ainda está aberta */
                    val consulta = conn.prepareStatement("SELECT status FROM comandas_db WHERE codigo = ?")
                    consulta.setString(1, codigoComanda)
                    val rs = consulta.executeQuery()
                    rs.first()
                    if (rs.getString("status") == "O") {
                        val sql =
                            "UPDATE produtos_temp_db " +
                                    "SET quantidade = ?, valor_adicionais = ?, valor_total = ?, adicional = ?, mesa = ?, observacao = ? " +
                                    "WHERE codigo = ?"

                        // This plain statement only sends the BEGIN TRANSACTION and COMMIT WORK
                        // commands around the update; if the update throws, the commit is skipped
                        // and the catch closes the connection.
                        val st = conn.createStatement()

                        st.execute("BEGIN TRANSACTION")
                        // Parameters are bound by position and must match the order of the
                        // placeholders in sql, with the item's code last for the WHERE clause.
                        val update = conn.prepareStatement(sql)
                        update.setDouble(1, quantidade)
                        update.setDouble(2, valorAdicionais)
                        update.setDouble(3, valorTotal)
                        update.setString(4, adicionais)
                        update.setInt(5, mesa)
                        update.setString(6, observacao)
                        update.setInt(7, codigo)
                        update.execute()
                        st.execute("COMMIT WORK")

                        // After the user closes the success dialog, the app returns to
                        // VendasActivity with the same three codes.
                        withContext(Dispatchers.Main) {
                            binding.progressBarEditarProduto.visibility = View.GONE

                            /* mensagem de sucesso */
                            Mensagens.alertDialog(
                                this@EditarProdutoActivity,
                                "SUCESSO",
                                "Produto foi salvo com sucesso",
                                R.drawable.baseline_check_circle_24
                            ) {
                                val vendas =
                                    Intent(this@EditarProdutoActivity, VendasActivity::class.java).apply {
                                        putExtra("codigoUsuario", codigoUsuario)
                                        putExtra("codigoComanda", codigoComanda)
                                        putExtra("descricaoComanda", descricaoComanda)
                                    }
                                startActivity(vendas)
                                finish()
                            }
                        }

                        // The dialog callback does not use the connection, so closing it here does
                        // not affect the dialog.
                        conn.close()
                    } else {
                        // The connection is left open here because excluirTemporarios reuses it
                        // and closes it on both of its paths.
                        withContext(Dispatchers.Main) {
                            binding.progressBarEditarProduto.visibility = View.GONE
                            Mensagens.alertDialog(
                                this@EditarProdutoActivity,
                                "ATENÇÃO",
                                "Essa comanda não está mais aberta",
                                R.drawable.atencao
                            ) {
                                excluirTemporarios(conn)
                            }
                        }
                    }
                } else {
                    // Without a connection the app goes back to ComandasActivity, and no codes are
                    // passed.
                    withContext(Dispatchers.Main) {
                        binding.progressBarEditarProduto.visibility = View.GONE
                        Mensagens.alertDialog(
                            this@EditarProdutoActivity,
                            "ATENÇÃO",
                            "Sem conexão com servidor",
                            R.drawable.atencao
                        ) {
                            val comandas =
                                Intent(this@EditarProdutoActivity, ComandasActivity::class.java)
                            startActivity(comandas)
                            finish()
                        }
                    }
                }
            } catch (e: ADSException) {
                // Only ADSException is handled; its message is shown as is.
                conn?.close()

                withContext(Dispatchers.Main) {
                    binding.progressBarEditarProduto.visibility = View.GONE
                    /* mensagem de erro */
                    Mensagens.alertDialog(
                        this@EditarProdutoActivity,
                        "ATENÇÃO",
                        e.message.toString(),
                        R.drawable.atencao
                    ) {
                        val comandas =
                            Intent(this@EditarProdutoActivity, ComandasActivity::class.java)
                        startActivity(comandas)
                        finish()
                    }

                }
            }
        }
    }

    /* excluir temporário */
    fun excluirTemporarios(
        conn: java.sql.Connection
    ) {
        // Deletes temporary rows on the connection it is given, then moves to ComandasActivity; it
        // closes that connection on both the success and the error path.
        binding.progressBarEditarProduto.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Removes every status 'T' row for this order and user, not only the item being
                // edited.
                val sql2 = "DELETE FROM produtos_temp_db " +
                        "WHERE status = 'T' AND cod_mesa = ? AND usuario = ?"
                val st2 = conn.prepareStatement(sql2)
                st2.setString(1, codigoComanda)
                st2.setString(2, codigoUsuario)
                st2.execute()

                withContext(Dispatchers.Main) {
                    binding.progressBarEditarProduto.visibility = View.GONE
                    val comandas =
                        Intent(this@EditarProdutoActivity, ComandasActivity::class.java)
                    startActivity(comandas)
                    finish()
                }

                // Runs after the navigation is posted to the main thread, so the connection closes
                // once the delete is done.
                conn.close()
            } catch (e: ADSException) {
                // Closed before the error dialog, because nothing after this point uses the
                // connection.
                conn.close()
                withContext(Dispatchers.Main) {
                    binding.progressBarEditarProduto.visibility = View.GONE
                    /* mensagem de erro */
                    Mensagens.alertDialog(
                        this@EditarProdutoActivity,
                        "ATENÇÃO",
                        e.message.toString(),
                        R.drawable.atencao
                    ) {
                        val comandas =
                            Intent(this@EditarProdutoActivity, ComandasActivity::class.java)
                        startActivity(comandas)
                        finish()
                    }
                }
            }
        }
    }
}
