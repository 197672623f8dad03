/*
 * Lets the user pick a stored filial from a list, edit its fields in a form card, and then save
 * the changes or delete the record. Tapping the heading text loads the list returned by
 * FilialDAO.listar into the RecyclerView. Tapping a row runs the adapter callback, which hides the
 * heading, image and list, copies the filial into the form and shows the card. Save checks the
 * fields in a fixed order before calling FilialDAO.atualizar, and delete asks for confirmation
 * before calling FilialDAO.delete. Both read the id from the form, so a filial must be selected
 * first.
 */
package br.com.galnoro.comandasca.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.adapter.FilialAdapter
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.databinding.ActivityEditarFilialBinding
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Filial

class EditarFilialActivity : AppCompatActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later view
     * lookup uses that same inflated layout.
     */
    private val binding: ActivityEditarFilialBinding by lazy {
        ActivityEditarFilialBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in onCreate before any listener is registered, so it is already initialized when a
     * heading tap calls getFiliais.
     */
    private lateinit var filialAdapter: FilialAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Runs when a row is chosen. The list is replaced by the form card, and each field is
        // filled from the chosen filial. The id and timeout are turned into text, and the save
        // handler parses them back into numbers.
        this.filialAdapter = FilialAdapter { filial ->
            binding.textFilialEditar.visibility = View.GONE
            binding.imageTextFilial.visibility = View.GONE
            binding.rvEditarFilial.visibility = View.GONE
            with(binding) {
                editIdEditarFilial.setText(filial.id.toString())
                editCodigoEditarFilial.setText(filial.codigo)
                editNomeEditarFilial.setText(filial.descricao)
                editServidorEditarFilial.setText(filial.servidor)
                editCaminhoEditarFilial.setText(filial.caminho)
                editTimeoutEditarFilial.setText(filial.timeout.toString())

                cardEditarFilial.visibility = View.VISIBLE
            }
        }

        // Each tap reads the list from the database again before showing it, including after an
        // earlier row selection hid it.
        binding.textFilialEditar.setOnClickListener {
            getFiliais()
            binding.rvEditarFilial.visibility = View.VISIBLE
        }

        binding.btnSalvarEditarFilial.setOnClickListener {
            // Only the row callback fills the id field, so this parse expects a filial to have
            // been selected. Unlike the other fields, the id is not checked.
            val id = binding.editIdEditarFilial.text.toString().toInt()
            val codigo: String
            val nome: String
            val servidor: String
            val caminho: String
            val timeout: Int

            // Fields are checked in the order code, name, server, path, timeout. The first empty
            // one gets an alert whose callback moves focus to it, and nothing is saved. For
            // example, code "7" with an empty name stops at the name alert, even if the later
            // fields are empty too.
            if (binding.editCodigoEditarFilial.text.isNotEmpty()) {
                codigo = binding.editCodigoEditarFilial.text.toString()
                if (binding.editNomeEditarFilial.text.isNotEmpty()) {
                    nome = binding.editNomeEditarFilial.text.toString()
                    if(binding.editServidorEditarFilial.text.isNotEmpty()){
                        servidor = binding.editServidorEditarFilial.text.toString()
                        if (binding.editCaminhoEditarFilial.text.isNotEmpty()) {
                            caminho = binding.editCaminhoEditarFilial.text.toString()
                            // Empty, non-numeric or out-of-range text in the timeout field is
                            // reported like an empty one.
                            if (binding.editTimeoutEditarFilial.text.toString().toIntOrNull() != null) {
                                timeout = binding.editTimeoutEditarFilial.text.toString().toInt()
                                // Reached only when all five fields pass. Values are passed in the
                                // order id, code, name, server, path, timeout.
                                val filial = Filial(id, codigo, nome, servidor, caminho, timeout)
                                salvaFilial(filial)
                            } else {
                                Mensagens.alertDialog(
                                    this,
                                    "ATENÇÃO",
                                    "Digite o timeout da filial para continuar",
                                    R.drawable.atencao,
                                ) {
                                    binding.editTimeoutEditarFilial.requestFocus()
                                }
                            }
                        } else {
                            Mensagens.alertDialog(
                                this,
                                "ATENÇÃO",
                                "Digite o caminho dos dados da filial para continuar",
                                R.drawable.atencao,
                            ) {
                                binding.editCaminhoEditarFilial.requestFocus()
                            }
                        }
                    } else{
                        Mensagens.alertDialog(
                            this,
                            "ATENÇÃO",
                            "Digite o ip do servidor para continuar",
                            R.drawable.atencao,
                        ) {
                            binding.editServidorEditarFilial.requestFocus()
                        }
                    }
                } else {
                    Mensagens.alertDialog(
                        this,
                        "ATENÇÃO",
                        "Digite o nome da filial para continuar",
                        R.drawable.atencao,
                    ) {
                        binding.editNomeEditarFilial.requestFocus()
                    }
                }
            } else {
                Mensagens.alertDialog(
                    this,
                    "ATENÇÃO",
                    "Digite o codigo da filial para continuar",
                    R.drawable.atencao,
                ) {
                    binding.editCodigoEditarFilial.requestFocus()
                }
            }
        }

        // Deletion happens only through the positive action of the confirmation. The id is read
        // when that action runs, not when the button is tapped.
        binding.btnExcluirEditarFilial.setOnClickListener {
            Mensagens.alertConfirmacao(
                this,
                titulo = "ANTEÇÃO",
                mensagem = "Tem certeza que deseja excluir essa filial?",
                funPositive = {
                    val id = binding.editIdEditarFilial.text.toString().toInt()
                    deleteFilial(id)
                },
            )
        }

        // Leaves without saving, and any edits still in the form are dropped.
        binding.btnCancelarEditarFilial.setOnClickListener {
            finish()
        }
    }

    /**
     * A new FilialDAO is built on each call. The adapter gets the new list and is attached again
     * with a new LinearLayoutManager each time.
     */
    private fun getFiliais(){
        val filiais = FilialDAO(this).listar()

        filialAdapter.updateList(filiais)

        binding.rvEditarFilial.adapter = filialAdapter
        binding.rvEditarFilial.layoutManager = LinearLayoutManager(this)
    }
    /**
     * FilialDAO.atualizar reports the outcome as a Boolean. On success, the dialog's callback
     * finishes the activity. On failure, the form stays open with focus on the code field so the
     * user can try again.
     */
    private fun salvaFilial(filial: Filial) {
        val salvo = FilialDAO(this).atualizar(filial)

        if (salvo) {
            Mensagens.alertDialog(
                this,
                "SUCESSO",
                "Filial atualizada com sucesso",
                R.drawable.baseline_check_24,
            ) {
                finish()
            }
        } else {
            Mensagens.alertDialog(
                this,
                "ERRO",
                "Erro ao salvar filial",
                R.drawable.baseline_block_24
            ) {
                binding.editCodigoEditarFilial.requestFocus()
            }
        }
    }

    /**
     * Works like salvaFilial but calls FilialDAO.delete, and unlike salvaFilial it is public.
     */
    fun deleteFilial(id: Int) {
        val salvo = FilialDAO(this).delete(id)

        if (salvo) {
            Mensagens.alertDialog(
                this,
                "SUCESSO",
                "Filial excluida com sucesso",
                R.drawable.baseline_check_24,
            ) {
                finish()
            }
        } else {
            Mensagens.alertDialog(
                this,
                "ERRO",
                "Erro ao excluir filial",
                R.drawable.baseline_block_24
            ) {
                binding.editCodigoEditarFilial.requestFocus()
            }
        }
    }

}
