/*
 * Opens a comanda by checking its status in the database against the status the activity last
 * showed. If they match, it inserts a sale row and marks the comanda 'O' inside one transaction,
 * then moves to the sales screen. Database work runs in the caller's coroutine context, and every
 * view change or dialog switches to Dispatchers.Main. When there is no connection or the status is
 * stale, an alert's callback reloads the list through getComandas(). An ADSException shows its
 * message instead, and the callback finishes the activity.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import androidx.core.view.isVisible
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun abrirComandaCoroutine(
    activity: ComandasActivity,
    connectionRef: Ref.ObjectRef<Connection?>,
    codigoComanda: String,
    descricaoComanda: String,
){
    // The wrapper is stored in the shared ref before conn() is tried, so the ref is set even when
    // conn() returns null.
    connectionRef.element =  Connection(activity)
    val connection = connectionRef.element!!.conn()

    if(connection == null)
        withContext(Dispatchers.Main){
            activity.statusConnection = false
            activity.binding.progressComandas.isVisible = false
            activity.binding.textStatusComandas.isVisible = true

            Mensagens.alertDialog(
                context = activity,
                titulo = "ATENÇÃO",
                mensagem = "Sem conexão com servidor.",
                icone = R.drawable.atencao
            ){
                activity.getComandas()
            }
        }
    else {
        activity.statusConnection = true
        try{
            val verificationQuery = "SELECT STATUS FROM comandas_db WHERE CODIGO = ?"
            val verificationResult = connection.prepareStatement(verificationQuery)
                .apply { setString(1, codigoComanda) }
                .executeQuery()
            // This moves the cursor onto the first row, which getString("status") below reads
            // from.
            verificationResult.first()

            withContext(Dispatchers.Main){
                activity.binding.progressComandas.isVisible = false
            }

            // Opening goes ahead only when the two strings match. For example, if another device
            // already changed the row to 'O', they differ and the stale-status alert runs instead.
            if (activity.statusAtual == verificationResult.getString("status")){
                // The sale row uses the comanda code as cod_mesa and starts with a zero total.
                val abrirQuery = "INSERT INTO vendas_db (cod_mesa, cod_cliente, valor_total) " +
                                 "VALUES ( ?,'99999', 0.00 );"
                val atualizarComandaQuery = "UPDATE comandas_db SET STATUS = 'O', " +
                                            "time = CURRENT_TIMESTAMP() " +
                                            "WHERE codigo = ?;"

                val atualizarComandaStatement = connection.createStatement()

                with(atualizarComandaStatement){
                    // The insert and the update run between BEGIN and COMMIT on the same
                    // connection, so both changes are committed together.
                    execute("BEGIN TRANSACTION;")
                    connection.prepareStatement(abrirQuery).apply { setString(1, codigoComanda) }.execute()
                    connection.prepareStatement(atualizarComandaQuery).apply { setString(1, codigoComanda) }.execute()
                    execute("COMMIT WORK;")
                }

                withContext(Dispatchers.Main){
                    activity.binding.progressComandas.isVisible = false
                    // VendasActivity receives the comanda code and description as extras.
                    val intent = Intent(activity, VendasActivity::class.java)
                        intent.putExtra("codigoComanda", codigoComanda)
                        intent.putExtra("descricaoComanda", descricaoComanda)
                        activity.startActivity(intent)

                // After open the comanda the activity should be close
                    activity.finish()
                }
            }
            else
                withContext(Dispatchers.Main){
                    Mensagens.alertDialog(
                        context = activity,
                        titulo = "ATENÇÃO",
                        mensagem = "Status Desatualizado, " +
                                   "aguarde a atualização das comandas e tente novamente",
                        icone = R.drawable.atencao
                    ){
                        activity.getComandas()
                    }
                }
            // The connection is closed here after either the open branch or the stale branch.
            connection.close()
        }catch (e: ADSException){
            withContext(Dispatchers.Main){
                activity.binding.progressComandas.isVisible = false


                // Unlike the other alerts, this one finishes the activity instead of reloading the
                // comandas.
                Mensagens.alertDialog(
                    context = activity,
                    titulo = "ATENÇÃO",
                    mensagem = "${e.message}",
                    icone = R.drawable.atencao
                ){
                    activity.finish()
                }
            }
            connection.close()
        }
    }
}
