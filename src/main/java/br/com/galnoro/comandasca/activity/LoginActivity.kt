/*
 * Lets a user pick an account from a list loaded from a database and type its password; on a match
 * it stores the account's code in shared preferences and opens ComandasActivity. Tapping the user
 * label starts getUsuarios, which reads every row of usuarios_db on an IO coroutine into
 * listUsuarios and hands them to the adapter on the main thread. Choosing a row in the adapter
 * callback fills senhaRecuperada and codigoUsuario, which the enter button compares against. While
 * a query runs, coroutineStatus blocks a new load, the cancel button and back.
 */
package br.com.galnoro.comandasca.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.adapter.UsuarioAdapter
import br.com.galnoro.comandasca.databinding.ActivityLoginBinding
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Usuario
import com.torvilin.jdbc.advantage.ADSException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {

    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate.
     */
    private val binding by lazy { ActivityLoginBinding.inflate(layoutInflater) }

    /**
     * Set true at the start of getUsuarios and back to false after a successful load; the label,
     * cancel and back handlers read it.
     */
    private var coroutineStatus = false
    lateinit var usuarioAdapter: UsuarioAdapter
    /**
     * Both are lateinit and assigned only in the adapter callback, so a row must be chosen before
     * the enter button compares the password.
     */
    private lateinit var codigoUsuario: String
    private lateinit var senhaRecuperada: String
    val listUsuarios = ArrayList<Usuario>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

/***************************************************************************************************
 *
 * RECUPERA O USUARIO SELECIONADO E REMOVE O RV, SE O USUARIO ESCOLHER A OPCAO TEXTUSUARIO DEVERA
 * REFAZER A CHAMADA PARA O DB.
 *
 **************************************************************************************************/
        usuarioAdapter = UsuarioAdapter { usuario ->
            senhaRecuperada = usuario.senha.uppercase()
            // Once a row is chosen the list is hidden and the password field and enter button are
            // enabled, with the field cleared of any earlier entry.
            codigoUsuario = usuario.codigo
            binding.rvUsuariosLogin.visibility = View.GONE
            binding.textUsuarioLogin.text = usuario.usuario
            binding.editSenhaLogin.setText("")
            binding.editSenhaLogin.isEnabled = true
            binding.editSenhaLogin.requestFocus()
            binding.btnEntrarLogin.isEnabled = true
        }

        // A tap while the list is still loading is ignored, so only one load fills it.
        binding.textUsuarioLogin.setOnClickListener {
            if (!coroutineStatus) getUsuarios()
        }

        binding.btnEntrarLogin.setOnClickListener {

            // The nested checks do nothing when the label or the password is empty. Both sides are
            // uppercased, so the match ignores case: typed "abc" matches stored "Abc".
            if (binding.textUsuarioLogin.text.isNotEmpty()){
                if (binding.editSenhaLogin.text.isNotEmpty()){
                    if (binding.editSenhaLogin.text.toString().uppercase() == senhaRecuperada) {
                        val shared = getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE).edit()
                        shared.putString("codigoUsuario", codigoUsuario)
                        // commit writes synchronously, so the code is saved before the next screen
                        // starts.
                        shared.commit()
                        val intent = Intent(this@LoginActivity, ComandasActivity::class.java)
                        startActivity(intent)
                        // Finishing removes the login screen, so back from ComandasActivity does
                        // not return here.
                        finish()
                    } else {
                        Mensagens.alertDialog(this, "ATENCÃO", "Senha Incorreta", R.drawable.atencao) {
                            binding.editSenhaLogin.setText("")
                            binding.editSenhaLogin.requestFocus()
                        }
                    }
                }
            }
        }

        binding.btnCancelarLogin.setOnClickListener {
            // Cancel only closes the screen when no query is running; otherwise a dialog asks the
            // user to wait.
            if(!coroutineStatus){
                finish()
            }else{
                Mensagens.alertDialog(this,"ATENCÃO", "Aguarde o termino da consulta para cancelar", R.drawable.atencao) {
                    binding.editSenhaLogin.setText("")
                    binding.editSenhaLogin.requestFocus()
                }
            }
        }

        // Back follows the same rule as the cancel button, and the callback lives only as long as
        // this activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                if(!coroutineStatus){
                    finish()
                }else{
                    Mensagens.alertDialog(this@LoginActivity,"ATENCÃO", "Aguarde o termino da consulta para cancelar", R.drawable.atencao) {
                        binding.editSenhaLogin.setText("")
                        binding.editSenhaLogin.requestFocus()
                    }
                }
            }
        })
    }

/***************************************************************************************************
 *
 * FAZ A CONSULTA NO DB E RETORNA UMA COLEÇÃO DE USUARIOs PARA ESCOLHA, SE A CONEXAO RETORNAR NULL
 * SERÁ DADO OPCAO DE ENTRAR EM CONFIG OU CANCELAR A OPERAÇÃO FECHANDO O APP.
 *
 **************************************************************************************************/
    private fun getUsuarios() {
        // Clearing first keeps repeated loads from adding the same rows twice.
        listUsuarios.clear()
        binding.textUsuarioLogin.text = "Selecione um Usuario"
        binding.editSenhaLogin.setText("")
        binding.progressUsuariosLogin.visibility = View.VISIBLE
        coroutineStatus = true
        // The connection and query run on the IO dispatcher; every UI change is wrapped in
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            val conn = Connection(this@LoginActivity)
            val conn2 = conn.conn()
                // With no connection the user can open EditarFilialActivity to configure the
                // branch, or finishAndRemoveTask closes the screen and removes the task from
                // recents.
                if (conn2 == null) {
                    withContext(Dispatchers.Main) {
                        Mensagens.alertConfirmacao(this@LoginActivity, titulo = "ERRO AO CONECTAR SERVIDOR", mensagem = "${conn?.msgServidor}\nDeseja configurar a filial?", funPositive = { // Configurar
                            val intent = Intent(this@LoginActivity, EditarFilialActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, funNegative = {// Cancelar
                            finishAndRemoveTask()
                        }
                        )
                    }
                }else{
                try {
                    val sql = "SELECT * FROM usuarios_db ORDER BY codigo ASC"
                    val stmt = conn2.createStatement()
                    val rs = stmt.executeQuery(sql)
                    // Moving to the last row makes rs.row the row count: 3 users give 3, no users
                    // give 0 and the loop is skipped. first() then rewinds, and the do-while reads
                    // the current row before next(), so the first row is not lost.
                    rs.last()
                    if (rs.row > 0) {
                        rs.first()
                        do {
                            val user = Usuario(
                                rs.getString("codigo"),
                                rs.getString("usuario"),
                                rs.getString("senha"),
                                rs.getString("permissao")
                            )
                            listUsuarios.add(user)
                        } while (rs.next())
                    }
                    // With no users the list shows empty, and the spinner and the flag are still
                    // cleared.
                    withContext(Dispatchers.Main) {
                        // The adapter and layout manager are set again on each load, after the
                        // list is filled.
                        usuarioAdapter.updateList(listUsuarios)
                        binding.rvUsuariosLogin.visibility = View.VISIBLE
                        binding.rvUsuariosLogin.adapter = usuarioAdapter
                        binding.rvUsuariosLogin.layoutManager = LinearLayoutManager(this@LoginActivity)
                        binding.progressUsuariosLogin.visibility = View.GONE
                    }
                    // The connection is closed and the flag cleared only after the UI update has
                    // run.
                    conn2.close()
                    coroutineStatus = false
                } catch (e: ADSException) {
                    withContext(Dispatchers.Main) {
                        binding.progressUsuariosLogin.visibility = View.GONE
                        Mensagens.alertDialog(this@LoginActivity, "ATENÇÃO", e.message.toString(), R.drawable.atencao) {
                            finish()
                        }
                    }
                    conn2.close()
                }
            }
        }
    }
}
