/*
 * Checks on a coroutine that a card's status on the server still matches the status on screen
 * before opening sales for it. A new Connection is put in the caller's ref first. If no database
 * handle comes back, the activity is marked offline and the user is offered a reload. On a match,
 * VendasActivity opens with the card's code and description. Otherwise the user is asked to wait
 * for a reload. Every view or dialog change runs on Dispatchers.Main.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ComandasActivity.abrirVenda(
    connectionRef: Ref.ObjectRef<Connection?>,
    codigoComanda: String,
    descricaoComanda: String
) {
    // Stored in the caller's ref before any query, so the caller keeps the same Connection object
    // created here.
    connectionRef.element = Connection(this)
    val connection = connectionRef.element?.conn()
    when {
        // With no database handle, the progress bar is hidden and the status text is shown.
        // Closing the dialog reloads the list.
        connection == null -> withContext(Dispatchers.Main) {
            statusConnection = false
            binding.progressComandas.visibility = View.GONE
            binding.textStatusComandas.visibility = View.VISIBLE
            Mensagens.alertDialog(
                this@abrirVenda,
                "ATENÇÃO",
                "Sem conexão com servidor.",
                R.drawable.atencao
            ){
                getComandas()
            }
        }
        else -> {
            statusConnection = true
            try {
                // The code is bound as a parameter, so its text never becomes part of the SQL
                // string.
                val query = connection.prepareStatement("SELECT STATUS FROM comandas_db WHERE CODIGO = ?")
                query.setString(1, codigoComanda)
                val rs = query.executeQuery()
                // The code is matched by equality, so at most the first row is read; a card
                // removed on the server has none.
                val existe = rs.first()
                withContext(Dispatchers.Main) {
                    hideComandasProgress(this@abrirVenda)
                }
                // A mismatch or a missing card means the list on screen is stale, so the user must
                // wait for the reload instead of opening an outdated card.
                when (existe && statusAtual == rs.getString("status")) {
                    true -> withContext(Dispatchers.Main) {
                        val intent =
                            Intent(this@abrirVenda, VendasActivity::class.java)
                        intent.putExtra("codigoComanda", codigoComanda)
                        intent.putExtra("descricaoComanda", descricaoComanda)
                        startActivity(intent)
                        // finish removes this list from the back stack, so leaving VendasActivity
                        // does not return here.
                        finish()
                    }

                    false -> withContext(Dispatchers.Main) {
                        Mensagens.alertDialog(
                            this@abrirVenda,
                            "ATENÇÃO",
                            "Status Desatualizado, aguarde a atualização das comandas e tente novamente",
                            R.drawable.atencao
                        ){
                            getComandas()
                        }
                    }
                }
                connection.close()
            } catch (error: ADSException) {
                // A driver error hides the progress bar. After the dialog, the activity closes
                // instead of reloading.
                withContext(Dispatchers.Main) {
                    binding.progressComandas.visibility = View.GONE
                    Mensagens.alertDialog(
                        this@abrirVenda,
                        "ATENÇÃO",
                        error.message.toString(),
                        R.drawable.atencao
                    ){
                        finish()
                    }
                }
                connection.close()
            }
        }
    }
}
