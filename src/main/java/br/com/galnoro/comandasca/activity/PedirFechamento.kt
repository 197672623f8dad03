/*
 * Requests the closing of one comanda on the database server and refreshes ComandasActivity to
 * match. A new Connection is stored in connectionRef so the caller holds the same instance. The
 * code reads the row's current STATUS and runs pedirFechamentoDone on the main thread. It then
 * writes status 'F' only when that stored status still equals activity.statusAtual. Every view
 * change and dialog is switched to Dispatchers.Main, while the queries run on the caller's
 * dispatcher.
 */
package br.com.galnoro.comandasca.activity

import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pedirFechamentoCoroutine(
    activity: ComandasActivity,
    connectionRef: Ref.ObjectRef<Connection>,
    codigoComanda: String
) {
    connectionRef.element = Connection(activity)
    val conn = connectionRef.element.conn()

    // A null connection means the server could not be reached. The UI hides the spinner and shows
    // the status text. Dismissing the dialog retries by calling getComandas.
    if (conn == null) {
        withContext(Dispatchers.Main) {
            activity.statusConnection = false
            activity.binding.progressComandas.visibility = View.GONE
            activity.binding.textStatusComandas.visibility = View.VISIBLE

            Mensagens.alertDialog(
                activity,
                "ATENÇÃO",
                "Sem conexão com servidor.",
                R.drawable.atencao
            ) {
                activity.getComandas()
            }
        }
    } else {
        activity.statusConnection = true
        try {
            val sql = "SELECT STATUS FROM comandas_db WHERE CODIGO = ?"
            val statement = conn.prepareStatement(sql)
            statement.setString(1, codigoComanda)
            val rs = statement.executeQuery()
            // first moves the cursor onto the row for this code before getString reads its status
            // below.
            rs.first()

            // activity.statusAtual is read only after pedirFechamentoDone has run on the main
            // thread, so this order must be kept.
            withContext(Dispatchers.Main) {
                pedirFechamentoDone(activity)
            }

            // The update is skipped when the stored status differs from statusAtual, for example
            // when the row changed after the list was loaded. The user is then asked to wait for
            // the refresh.
            if (activity.statusAtual == rs.getString("status")) {
                // Sets status to 'F' and stamps time with the server's current timestamp. The code
                // is bound as a parameter, not concatenated.
                val sql1 = "UPDATE comandas_db SET status = 'F', time = CURRENT_TIMESTAMP() WHERE codigo = " +
                        "?;"

                val statementUpdate = conn.prepareStatement(sql1)
                statementUpdate.setString(1, codigoComanda)
                statementUpdate.execute()

                // After the update, the list is reloaded so the comanda shows its new status.
                withContext(Dispatchers.Main) {
                    activity.binding.progressComandas.visibility = View.GONE
                    activity.getComandas()
                }
            } else {
                withContext(Dispatchers.Main) {
                    Mensagens.alertDialog(
                        activity,
                        "ATENÇÃO",
                        "Status Desatualizado, aguarde a atualização das comandas e tente novamente",
                        R.drawable.atencao
                    ) {
                        activity.getComandas()
                    }
                }
            }
            conn.close()
        } catch (ade: ADSException) {
            withContext(Dispatchers.Main) {
                activity.binding.progressComandas.visibility = View.GONE

                Mensagens.alertDialog(
                    activity,
                    "ATENÇÃO",
                    ade.message.toString(),
                    R.drawable.atencao
                ) {
                    activity.finish()
                }
            }
            conn.close()
        }
    }
}
