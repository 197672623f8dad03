/*
 * Opens a JDBC connection to a remote database server whose address and data path come from
 * SharedPreferences. conn() first probes the port with a plain socket and only then loads the
 * driver and connects. Any failure returns null and leaves a user-facing reason in msgServidor.
 * The fields ip, caminho, statusServer and con are overwritten on every call and carry results
 * between its steps.
 */
package br.com.galnoro.comandasca.helper

import android.content.Context
import android.os.StrictMode
import com.torvilin.jdbc.advantage.ADSException
import java.net.InetSocketAddress
import java.net.Socket
import java.sql.DriverManager

class Connection(private val context: Context) {

    private var con: java.sql.Connection? = null
    private lateinit var ip: String
    private val port = 6262
    private lateinit var caminho: String
    private val dicionario = "comandas_ca.add"
    private val user = "adssys"
    private val password = "YOUR_DB_PASSWORD"
    private var statusServer: Boolean = true
    /**
     * Not reset at the start of conn() and not set when no settings are saved, so it only
     * describes the latest failure that got past the settings check.
     */
    var msgServidor: String = ""

    fun conn(): java.sql.Connection?
    {
        con = null

        // Without a saved server and path no probe is made and null is returned.
        if(getDadosFilal(context))
        {
            // Allows the blocking socket and JDBC calls below to run on the calling thread. The
            // relaxed policy stays on that thread after conn() returns.
            val policy =
                StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)

            val sockaddr = InetSocketAddress(ip, port)
            val socket = Socket()
            try {
                try{
                    // Waits at most 5000 ms, and a refused or timed-out connect skips the driver
                    // step.
                    socket.connect(sockaddr, 5000)
                    statusServer = true
                } catch (e: Exception){
                    msgServidor = "Erro ao conectar ao servidor:\n\nIP ($ip) incorreto, porta 6262 bloqueada ou ADS Server não iniciado"
                    statusServer = false
                }
            } finally {
                // a failure while closing the probe socket also marks the server as unreachable
                try {
                    socket.close()
                } catch (e: Exception) {
                    msgServidor = "Erro ao conectar ao servidor:\n\nIP ($ip) incorreto, porta 6262 bloqueada ou ADS Server não iniciado"
                    statusServer = false
                }
            }

            if(statusServer)
            {
                try {
                    Class.forName("com.torvilin.jdbc.advantage.ADSDriver").newInstance()

                    // With caminho D:\dados the catalog reads D:\dados\comandas_ca.add, because
                    // the doubled backslash in the string yields one character.
                    con = DriverManager.getConnection(
                        "jdbc:torvilin:advantage://$ip:$port; catalog = $caminho\\$dicionario",
                        user,
                        password
                    )
                } catch (ex: ADSException) {
                    // Known error codes get fixed messages, and any other code shows the driver's
                    // message followed by the code.
                    when (ex.errorCode) {
                        7056 -> {
                            msgServidor = "Falha ao conectar.\nPossivel erro no caminho dos dados."
                        }
                        7078 -> {
                            msgServidor = "Conexão recusada.\nLogin invalido, entre em contato com suporte."
                        }
                        5401 -> {
                            msgServidor = "Conexão recusada.\nVerifique o IP configurado no app e liberação da porta 6262 no servidor"
                        }
                        else -> {
                            msgServidor = "${ex.message} - ${ex.errorCode}"
                        }
                    }
                    con = null

                } catch (ex: ClassNotFoundException) {
                    msgServidor = ex.message.toString()
                    con = null

                } catch (ex: Exception) {
                    msgServidor = ex.message.toString()
                    con = null

                }
            }
        }

        return con
    }

    private fun getDadosFilal(context: Context): Boolean {
        val p = context.getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE)
        ip = p.getString("servidorFilial", "").toString()
        caminho = p.getString("caminhoFilial", "").toString()
        // Both values must be non-empty. The port is fixed and never read from settings.
        return ((ip.isNotEmpty()) && (caminho.isNotEmpty()))
    }

}
