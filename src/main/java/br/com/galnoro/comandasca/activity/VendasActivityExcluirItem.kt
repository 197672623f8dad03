package br.com.galnoro.comandasca.activity

import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException
import java.sql.PreparedStatement
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** @param codigoProduto Valor que contem o código do produto */
internal suspend fun VendasActivity.excluirItem(connectionRef: Ref.ObjectRef<Connection>, codigoProduto: Int) {
    // A new Connection replaces the one in the caller's ref on every call, so the caller holds the
    // connection used for this delete.
    connectionRef.element = Connection(this)
    val conn = connectionRef.element.conn()
    // A null from conn() means the server is unreachable; the handler runs on the main thread
    // because it touches the UI.
    if (conn == null) {
        withContext(Dispatchers.Main) { excluirItemSemConexao(this@excluirItem) }
    } else {
        try {
            val sql = "DELETE FROM produtos_temp_db WHERE codigo = $codigoProduto AND usuario = ? " +
                    "AND status = 'T'"
            val stmt: PreparedStatement = conn.prepareStatement(sql)
            stmt.setString(1, codigoUsuario.toString())
            val resultado = Ref.IntRef()
            // The affected row count is 0 when no temporary item matches, and it is passed to the
            // result handler as is.
            resultado.element = stmt.executeUpdate()

            withContext(Dispatchers.Main) { excluirItemResultado(this@excluirItem, resultado) }
            conn.close()
        } catch (e: ADSException) {
            conn.close()
            withContext(Dispatchers.Main) { excluirItemErro(this@excluirItem, e) }
        }
    }
}

/** No connection: confirming the alert closes the screen. */
internal fun excluirItemSemConexao(activity: VendasActivity) {
    Mensagens.alertDialog(
        activity,
        "ATENÇÃO",
        "Sem conexão com servidor.",
        R.drawable.atencao
    ) {
        activity.finish()
    }
}

/**
 * A count of zero means no temporary item matched, and the user is told the product was not
 * found; either way the list is reloaded.
 */
internal fun excluirItemResultado(activity: VendasActivity, rsExcluirProduto: Ref.IntRef) {
    activity.binding.pBarVendas.visibility = View.GONE
    if (rsExcluirProduto.element == 0) {
        Mensagens.alertDialog(
            activity,
            "ATENÇÃO",
            "Erro ao excluir, produto não encontrado",
            R.drawable.atencao
        ) {
            activity.getProdutos()
        }
    } else {
        Mensagens.alertDialog(
            activity,
            "SUCESSO",
            "Produto excluido com sucesso",
            R.drawable.atencao
        ) {
            activity.getProdutos()
        }
    }
}

/** A database error: confirming the alert closes the screen. */
internal fun excluirItemErro(activity: VendasActivity, e: ADSException) {
    Mensagens.alertDialog(
        activity,
        "ATENÇÃO",
        e.message.toString(),
        R.drawable.atencao
    ) {
        activity.finish()
    }
}
