/*
 * Loads the current comanda's items from the database into the activity's list and running total,
 * then passes the formatted total to the activity on the main thread. It first reads the saved
 * items for the comanda. It then reads the temporary items with status 'T' for the same comanda
 * and user, and adds both sets to one list. The database work runs on the caller's dispatcher, and
 * every UI call switches to Dispatchers.Main. Driver errors go to getProdutosErro instead of the
 * result callback.
 */
package br.com.galnoro.comandasca.activity

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.ProdutoVendido
import com.torvilin.jdbc.advantage.ADSException
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VendasActivity.carregarProdutos() {
    val helper = Connection(this)
    val connection = helper.conn()
    // Without a connection, the list and total keep their earlier values, and the dialog's action
    // finishes the activity.
    if (connection == null) {
        withContext(Dispatchers.Main) {
            Mensagens.alertDialog(
                context = this@carregarProdutos,
                titulo = "ATENÇÃO",
                mensagem = "Sem conexão com servidor.",
                icone = R.drawable.atencao,
                function = { finish() }
            )
        }
        return
    }
    // Reset before both queries so that a repeated load does not add the same items or amounts
    // twice.
    valorTotalVenda = 0.0
    listProdutosVendidos.clear()

    try {
        var sql: String
        var listItens: ProdutoVendido
        sql =
            "SELECT * FROM produtos_vendas_db WHERE cod_mesa = ? ORDER BY codigo ASC"
        val consultaVendas = connection.prepareStatement(sql)
        consultaVendas.setString(1, "$codigoComanda")
        var rs = consultaVendas.executeQuery()
        // Jumping to the last row makes rs.row the row count, which is zero for an empty result.
        // The do-while reads a row before calling next(), so it runs only after rs.first() on a
        // non-empty set.
        rs.last()
        if (rs.row > 0) {
            listProdutosVendidos.clear()
            rs.first()
            do {
                //CARREGA OS PRODUTOS/DESPESAS QUE TIVER NA COMANDA
                listItens = ProdutoVendido(
                    rs.getString("codigo"),
                    rs.getString("cod_mesa"),
                    rs.getString("cod_produto"),
                    rs.getString("descricao"),
                    rs.getString("quantidade").toDouble(),
                    rs.getString("valor_unitario").toDouble(),
                    0.0,   //Buscar Valor adicionais
                    rs.getString("valor_total").toDouble(),
                    "",   //Buscar adicionais
                    rs.getInt("mesa"),
                    rs.getString("observacao"),
                    rs.getString("status"),
                    rs.getString("signature")
                )
                listProdutosVendidos.add(listItens)
                // The total sums valor_total over both queries. For example, saved items of 10.0
                // and 5.5 plus a temporary 3.0 give 18.5.
                valorTotalVenda += rs.getString("valor_total").toDouble()
            } while (rs.next())
        }
        sql =
            "SELECT * FROM produtos_temp_db WHERE status = 'T' AND cod_mesa = ? AND usuario = ? ORDER BY codigo ASC"
        val consultaTemporarios = connection.prepareStatement(sql)
        consultaTemporarios.setString(1, "$codigoComanda")
        consultaTemporarios.setString(2, "$codigoUsuario")
        rs = consultaTemporarios.executeQuery()
        rs.last()
        if (rs.row > 0) {
            // This function only ever sets isTemp to true, so a later load without temporary items
            // leaves it as it was.
            isTemp = true
            rs.first()
            do {
                //CARREGA OS PRODUTOS/DESPESAS TEMPORARIOS
                listItens = ProdutoVendido(
                    rs.getString("codigo"),
                    rs.getString("cod_mesa"),
                    rs.getString("cod_produto"),
                    rs.getString("descricao"),
                    rs.getString("quantidade").toDouble(),
                    rs.getString("valor_unitario").toDouble(),
                    rs.getString("valor_adicionais").toDouble(),
                    rs.getString("valor_total").toDouble(),
                    rs.getString("adicional"),
                    rs.getInt("mesa"),
                    rs.getString("observacao"),
                    rs.getString("status")
                )
                // statusMesa likewise only turns true here, when any temporary item has a nonzero
                // mesa.
                if (listItens.mesa != 0) statusMesa = true
                listProdutosVendidos.add(listItens)
                valorTotalVenda += rs.getString("valor_total").toDouble()
            } while (rs.next())
        }
        // Formats with two decimals and the default locale's separator, so 18.5 becomes 18.50 or
        // 18,50.
        val format = DecimalFormat("#0.00")
        val valorFormatado = format.format(valorTotalVenda)
        // The connection is closed before switching threads, on both the success path and the
        // driver-error path.
        connection.close()
        withContext(Dispatchers.Main) {
            getProdutosResultado(valorFormatado)
        }
    } catch (e: ADSException) {
        connection.close()
        withContext(Dispatchers.Main) {
            getProdutosErro(e)
        }
    }
}
