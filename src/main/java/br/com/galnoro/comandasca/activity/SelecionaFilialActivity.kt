/*
 * Lets the user pick a Filial stored in the local database and saves its connection settings
 * before opening the login screen. Tapping the Filial text loads the list from FilialDAO into the
 * RecyclerView. Choosing a row records the selection, hides the list and enables the confirm
 * button. If the database has no Filial, an alert leads to the registration screen instead. A long
 * press on the logo opens the settings screen.
 */
package br.com.galnoro.comandasca.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.adapter.FilialAdapter
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.databinding.ActivitySelecionaFilialBinding
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Filial

class SelecionaFilialActivity : AppCompatActivity() {

    private val binding by lazy {
        ActivitySelecionaFilialBinding.inflate(layoutInflater)
    }

    private lateinit var filialAdapter: FilialAdapter
    /**
     * Stays null until a row is tapped, so the confirm handler must handle the null case.
     */
    private var filialSelecionada: Filial? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Runs for each row tap. It hides the list again, so the next tap on the text reloads it
        // from the database.
        filialAdapter = FilialAdapter { filial ->
            filialSelecionada = filial
            binding.textFilial.text = "${filial.codigo} -  ${filial.descricao}"
            binding.rvFilial.visibility = View.GONE
            binding.btnSelecionaFilial.isEnabled = true
        }

        binding.textFilial.setOnClickListener {
            // Reads the database on every tap, so Filiais added since the last tap appear in the
            // list.
            if( getFiliais() ) {
                binding.rvFilial.visibility = View.VISIBLE
            } else {
                Mensagens.alertDialog(
                    this,
                    "ATENÇÃO",
                    "Nenhuma filial cadastrada",
                    R.drawable.atencao
                ) {
                    startActivity(
                        Intent(this, CadastroFiliaisActivity::class.java)
                    )
                    // Closing this screen after the registration screen starts keeps it off the
                    // back stack.
                    finish()
                }
            }
        }

        binding.logoFiliais.setOnLongClickListener {
            startActivity(
                Intent(this, ConfiguracoesActivity::class.java)
            )
            // Returning true consumes the long press, so no ordinary click is handled after it.
            true
        }

        binding.btnSelecionaFilial.setOnClickListener {
            filialSelecionada?.let { filialSel ->
                val shared = getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE)
                // commit writes all five values synchronously, so they are stored before the login
                // screen starts. This screen is not finished, so Back returns to it.
                val editor = shared.edit()
                editor.putString("codigoFilial",        filialSel.codigo)
                editor.putString("descricaoFilial",     filialSel.descricao)
                editor.putString("servidorFilial",      filialSel.servidor)
                editor.putString("caminhoFilial",       filialSel.caminho)
                editor.putInt("timeoutFilial",          filialSel.timeout)
                editor.commit()
                startActivity(Intent(this, LoginActivity::class.java))
            } ?: run {
                Mensagens.alertDialog(
                    this,
                    "ATENÇÃO",
                    "Selecione uma filial para continuar",
                    R.drawable.atencao
                ) {}
            }
        }
    }

    /**
     * Returns true only when the DAO gives at least one Filial; only then are the adapter and
     * layout manager set. An empty list leaves the RecyclerView unchanged.
     */
    private fun getFiliais(): Boolean {
        val rt: Boolean
        val listFiliais = FilialDAO(this).listar()
        if( listFiliais.size > 0 ) {
            rt = true
            filialAdapter.updateList(listFiliais)
            binding.rvFilial.adapter = filialAdapter
            binding.rvFilial.layoutManager = LinearLayoutManager(this)
        } else {
            rt = false
        }

        return rt
    }
}
