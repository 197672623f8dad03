/*
 * Moves a table's pending items into the sales table, but only when the comanda's status is "O".
 * The items are rows in produtos_temp_db with status 'T'. The three writes run between BEGIN
 * TRANSACTION and COMMIT WORK on one connection. In every outcome the connection is closed before
 * the activity shows success, not-open or error on the main thread.
 */
package br.com.galnoro.comandasca.activity

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens

import com.torvilin.jdbc.advantage.ADSException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens its own connection and stores it in connectionRef so the caller can reach it; the body
 * runs off the main thread and switches to Dispatchers.Main only for dialogs and callbacks.
 */
suspend fun VendasActivity.salvarProdutosBody(connectionRef: Ref.ObjectRef<Connection?>) {

    connectionRef.element = Connection(this)
    val con = connectionRef.element!!.conn()
    // With no connection the function shows the alert and returns, so no query runs.
    if (con == null) {
        withContext(Dispatchers.Main){
            Mensagens.alertDialog(this@salvarProdutosBody, "ATENÇÃO", "Sem conexão com servidor.", R.drawable.atencao, FecharAtividade(this@salvarProdutosBody))
        }
        return
    }
    try {
        val comandaTemp = "SELECT status FROM comandas_db WHERE codigo = ?"
        val stmtComandaTemp= con.prepareStatement(comandaTemp)
        stmtComandaTemp.setString(1, codigoComanda.toString())
        val rsComandaTemp = stmtComandaTemp.executeQuery()
        // Only the first row's status is read, and the result of first() is not checked.
        rsComandaTemp.first()

        if (rsComandaTemp.getString("status") == "O") {
            // INSERT ... SELECT copies only this table's and user's rows with status 'T', and
            // writes them as 'L'.
            val proVen = "INSERT INTO produtos_vendas_db (cod_mesa, cod_produto, quantidade, descricao, valor_unitario, valor_adicionais, valor_total, adicional, observacao, mesa, status) SELECT cod_mesa, cod_produto, quantidade, descricao, valor_unitario, valor_adicionais, valor_total, adicional, observacao, mesa, 'L' FROM produtos_temp_db WHERE cod_mesa = ? AND usuario = ? AND status = 'T'"
            // This must run after the insert. If the rows were marked 'L' first, the insert's
            // status = 'T' filter would match nothing.
            val proTemp = "UPDATE produtos_temp_db SET status = 'L' WHERE cod_mesa = ? AND usuario = ?"
            // valorTotalVenda is put into the SQL text directly. Only cod_mesa is bound as a
            // parameter.
            val vendas = "UPDATE vendas_db SET valor_total = $valorTotalVenda WHERE cod_mesa = ?"

            val stmtSql = con.createStatement()
            // The transaction is opened with plain SQL on a separate Statement. The insert and
            // both updates then become visible together at COMMIT WORK.
            stmtSql.execute("BEGIN TRANSACTION;")
            val stmtProVen = con.prepareStatement(proVen)
            stmtProVen.setString(1, codigoComanda.toString())
            stmtProVen.setString(2, codigoUsuario.toString())
            stmtProVen.execute()
            val stmtProTemp = con.prepareStatement(proTemp)
            stmtProTemp.setString(1, codigoComanda.toString())
            stmtProTemp.setString(2, codigoUsuario.toString())
            stmtProTemp.execute()
            val stmtVendas = con.prepareStatement(vendas)
            stmtVendas.setString(1, codigoComanda.toString())
            stmtVendas.execute()
            stmtSql.execute("COMMIT WORK;")
            con.close()
            withContext(Dispatchers.Main){
                mostrarSucesso()
            }
        } else {
            con.close()
            withContext(Dispatchers.Main){
                mostrarNaoAberta()
            }
        }
    }catch (e: ADSException){

        // Only ADSException is caught. The connection is closed before the error is passed to
        // mostrarErroSalvar.
        con.close()

        withContext(Dispatchers.Main) {
            mostrarErroSalvar(e)
        }
    }
}
