/*
 * Deletes the user's temporary items (status 'T') for the current comanda, then returns to
 * ComandasActivity. The database work runs in the calling coroutine, and every UI step switches to
 * Dispatchers.Main, where the progress bar is hidden on each path. A missing connection or an
 * ADSException shows an alert whose OK also opens ComandasActivity and finishes this screen.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException
import java.sql.PreparedStatement
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Função que remove os itens temporários da comanda do usuário
 */
internal suspend fun VendasActivity.excluirTemporarios(connectionRef: Ref.ObjectRef<Connection>) {
    // The new Connection is stored in the caller's ref, so the caller holds the same instance used
    // here.
    connectionRef.element = Connection(this)
    val conn = connectionRef.element.conn()
    if (conn == null) {
        withContext(Dispatchers.Main) {
            binding.pBarVendas.visibility = View.GONE
            Mensagens.alertDialog(this@excluirTemporarios, "ATENÇÃO", "Sem conexão com servidor",
                R.drawable.atencao) {
                startActivity(Intent(this@excluirTemporarios, ComandasActivity::class.java))
                finish()
            }
        }
    } else {
        try {
            val sql = "DELETE FROM produtos_temp_db WHERE status = 'T' AND cod_mesa = ? " +
                    "AND usuario = ?"
            val stmt: PreparedStatement = conn.prepareStatement(sql)
            // Both values are bound as strings, so the comanda and user codes pass through
            // toString.
            stmt.setString(1, codigoComanda.toString())
            stmt.setString(2, codigoUsuario.toString())
            stmt.execute()
            // The connection is closed before switching to Main, so it is not held while the UI
            // changes.
            conn.close()

            withContext(Dispatchers.Main) {
                binding.pBarVendas.visibility = View.GONE

                startActivity(Intent(this@excluirTemporarios, ComandasActivity::class.java))
                finish()
            }
        } catch (e: ADSException) {
            conn.close()

            withContext(Dispatchers.Main) {
                binding.pBarVendas.visibility = View.GONE

                Mensagens.alertDialog(this@excluirTemporarios, "ATENÇÃO", e.message.toString(),
                    R.drawable.atencao) {
                    // Caso o usuário clique no Ok do AlertDialog o 'ComandasActivity' será aberto e
                    // a 'VendasActivity' será finalizada
                    startActivity(Intent(this@excluirTemporarios, ComandasActivity::class.java))
                    finish()
                }
            }
        }
    }
}
