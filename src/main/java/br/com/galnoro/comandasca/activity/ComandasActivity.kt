/*
 * Shows the comandas of one tab in a four-column grid and reloads them from the database when a
 * countdown ends, on swipe and on tab change. getComandas runs the queries on an IO coroutine and
 * hands the result to a handler on the main thread: one for new rows, one for no rows, one for an
 * unchanged table, one for a missing connection and one for an ADSException. Taps and long presses
 * read the comanda's status letter, cancel the countdown, and then show an alert, ask for
 * confirmation, or start an open, sale or closing request on its own IO coroutine. coroutineStatus
 * and statusConnection decide whether clicks are accepted. updateAtual holds the newest database
 * time seen, so an unchanged table skips the list query.
 */
package br.com.galnoro.comandasca.activity

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.adapter.ComandaAdapter
import br.com.galnoro.comandasca.databinding.ActivityComandasBinding
import br.com.galnoro.comandasca.helper.Connection
import br.com.galnoro.comandasca.helper.Mensagens.Companion.alertConfirmacao
import br.com.galnoro.comandasca.helper.Mensagens.Companion.alertDialog
import br.com.galnoro.comandasca.model.Comanda
import com.torvilin.jdbc.advantage.ADSException
import com.google.android.material.tabs.TabLayout
import java.sql.ResultSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Its fields are written by IO coroutines and read by click handlers on the main thread:
 * getComandas sets coroutineStatus, statusConnection and updateAtual off the main thread.
 */
class ComandasActivity : AppCompatActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later use
     * of binding sees the same views.
     */
    val binding: ActivityComandasBinding by lazy {
        ActivityComandasBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in onCreate before the RecyclerView receives it; its callbacks get the tapped
     * Comanda as it.
     */
    lateinit var comandaAdapter: ComandaAdapter
    /**
     * Replaced as a whole on the main thread by each load that finds rows, just before
     * atualizarListaComandas is called.
     */
    var listComandas: ArrayList<Comanda> = ArrayList()
    /**
     * Starts on aba 1, which matches tab position 0, so the load started from onCreate shows the
     * first tab without any tab selection event.
     */
    private var qrComandas = "SELECT * FROM comandas_db WHERE aba = 1 ORDER BY codigo ASC"
    /**
     * onCreate overwrites this with timeoutFilial from preferences, falling back to 20, before the
     * timer is built, so the 30 here never reaches the timer.
     */
    private var comandaTimeOut: Int = 30
    /**
     * Newest time value read from comandas_db; empty means nothing has been loaded for the current
     * tab yet, which forces the list query on the next load.
     */
    private var updateAtual: String = ""
    /**
     * getComandas sets this to true once a connection opens; click handlers show the no-connection
     * alert while it is false.
     */
    var statusConnection = true
    /**
     * Set to true at the start of each load's coroutine; while true, taps and long presses only
     * show the update-in-progress alert.
     */
    var coroutineStatus = false
    /**
     * Status letter of the comanda last tapped or long-pressed; the tap handler switches on it.
     */
    var statusAtual = ""
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // ISTANCIAR PREFERENCES
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE)
        // A missing timeoutFilial key yields 20 seconds; the preferences file COMANDAS_CA is
        // private to the app.
        comandaTimeOut = sharedPreferences.getInt("timeoutFilial", 20)

        // CRIAR INSTANCIA DO TIMER
        val timeOut: Long = (comandaTimeOut * 1000).toLong()
        // With the default, 20 * 1000 = 20000 ms; the 1000 ms tick interval does nothing since
        // onTick is empty, and a CountDownTimer finishes once per start, so a timed refresh needs
        // another start call. It must exist before the adapter and swipe callbacks run, because
        // they call cancel and start on this lateinit field.
        timer = object : CountDownTimer(timeOut, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            // Each refresh fires once when the countdown ends; getComandas starts the timer again
            // when its load ends.
            override fun onFinish() {
                Log.i("TIMERAPP", "EXECUTOU TIMER")
                getComandas()
            }
        }

        // LISTENER TABS
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Each tab position selects rows whose aba is one more than the position, e.g.
            // position 2 queries aba = 3.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        qrComandas = "SELECT * FROM comandas_db WHERE aba = 1 ORDER BY codigo ASC"
                        // Without this reset an unchanged newest time would make the load skip the
                        // list query and go to getComandasDone instead of fetching the new tab's
                        // rows.
                        updateAtual = ""
                        getComandas()
                    }

                    1 -> {
                        qrComandas = "SELECT * FROM comandas_db WHERE aba = 2 ORDER BY codigo ASC"
                        updateAtual = ""
                        getComandas()
                    }

                    2 -> {
                        qrComandas = "SELECT * FROM comandas_db WHERE aba = 3 ORDER BY codigo ASC"
                        updateAtual = ""
                        getComandas()
                    }

                    3 -> {
                        qrComandas = "SELECT * FROM comandas_db WHERE aba = 4 ORDER BY codigo ASC"
                        updateAtual = ""
                        getComandas()
                    }
                }
            }

            // Reselecting the current tab starts no load.
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}

        })

        // RECYCLER ADAPTER
        comandaAdapter = ComandaAdapter(
            onClick = {
                // AÇÃO SE O BANCO ESTIVER PREENCHENDO AS COMANDAS
                if (!coroutineStatus) {
                    // AÇÃO SE FOR CARREGAR A COMANDA
                    if (statusConnection) {
                        // GET STATUS DA COMANDA SELECIONADA
                        statusAtual = it.status

                        // FINALIZAR O TIMER
                        timer.cancel()

                        // VERIFICAR STATUS
                        when (statusAtual) {
                            // MESA BLOQUEADA
                            "B" -> {
                                // Blocked, maintenance, reserved, closing and cashier-closed
                                // comandas are not opened; each of these five alerts gets a
                                // callback that restarts the countdown cancelled just above.
                                alertDialog(
                                    this,
                                    "ATENÇÃO",
                                    "Mesa bloqueada",
                                    R.drawable.atencao,
                                    { timer.start() }
                                )
                            }
                            // MESA EM MANUTENCAO
                            "M" -> {
                                alertDialog(
                                    this,
                                    "ATENÇÃO",
                                    "Mesa em manutenção",
                                    R.drawable.atencao,
                                    { timer.start() }
                                )
                            }
                            // MESA RESERVADA
                            "R" -> {
                                alertDialog(
                                    this,
                                    "ATENÇÃO",
                                    "Mesa reservada",
                                    R.drawable.atencao,
                                    { timer.start() }
                                )
                            }
                            // COMANDA EM FECHAMENTO
                            "F" -> {
                                alertDialog(
                                    this,
                                    "ATENÇÃO",
                                    "Esperando fechamento",
                                    R.drawable.atencao,
                                    { timer.start() }
                                )
                            }
                            // COMANDA FECHADO NO CAIXA
                            "P" -> {
                                alertDialog(
                                    this,
                                    "ATENÇÃO",
                                    "Fechado esperando recebimento",
                                    R.drawable.atencao,
                                    { timer.start() }
                            )
                            }
                            // COMANDA LIVRE PARA ABERTURA
                            "D" -> {
                                // A free comanda needs confirmation first; ComandaOpenAction
                                // receives the comanda and this activity, and here only the
                                // negative choice restarts the countdown.
                                alertConfirmacao(
                                    this,
                                    titulo = "ABERTURA DE COMANDA",
                                    mensagem = "Confirma a abertura dessa comanda ?",
                                    icone = R.drawable.atencao,
                                    funPositive = ComandaOpenAction(it, this),
                                    funNegative = { timer.start() }
                                )
                            }
                            // COMANDA OCUPADO
                            "O" -> this.abrirVenda(it.codigo, it.descricao)
                        }
                        // AÇÃO SE NÃO HOUVER CONEXÃO
                    } else {
                        // This branch never cancelled the timer and the callback is empty, so the
                        // countdown keeps running, and a later load that reaches the database sets
                        // statusConnection back to true.
                        alertDialog(
                            this,
                            "ATENÇÃO",
                            "Sem conexão com servidor.",
                            R.drawable.atencao,
                            {}
                        )
                    }
                    // AÇÃO SE O BANCO ESTIVER ATUALIZANDO OADOS
                } else {
                    // Clicks during a load are refused, not queued, and the countdown is left as
                    // it was.
                    alertDialog(
                        this,
                        "ATENÇÃO",
                        "Atualização de comandas em andamento, aguarde para acessar",
                        R.drawable.atencao,
                        {}
                    )
                }
            },
            onLongClick = {
                // AÇÃO SE O BANCO ESTIVER PREENCHENDO AS COMANDAS
                if (!coroutineStatus) {
                    // AÇÃO SE FOR CARREGAR A COMANDA
                    if (statusConnection) {
                        // GET STATUS DA COMANDA SELECIONADA
                        statusAtual = it.status

                        // FINALIZAR O TIMER
                        timer.cancel()

                        // A long press acts only on occupied comandas. For any other status the
                        // timer starts again at once.
                        if (it.status == "O") {
                            // Asks before passing the comanda to ComandaFechamentoAction; as on
                            // the tap path, only the negative choice restarts the countdown here.
                            alertConfirmacao(
                                this,
                                titulo = "FECHAMENTO DE COMANDA",
                                mensagem = "Deseja pedir o fechamento dessa comanda para o caixa?",
                                icone = R.drawable.atencao,
                                funPositive = ComandaFechamentoAction(it, this),
                                funNegative = { timer.start() }
                            )
                        } else timer.start()
                        // AÇÃO SE NÃO HOUVER CONEXÃO
                    } else {
                        // Same no-connection alert as for taps; the timer was not cancelled in
                        // this branch.
                        alertDialog(
                            this,
                            "ATENÇÃO",
                            "Sem conexão com servidor.",
                            R.drawable.atencao,
                            {}
                        )
                    }
                    // AÇÃO SE O BANCO ESTIVER ATUALIZANDO OS DADOS
                } else {
                    alertDialog(
                        this,
                        "ATENÇÃO",
                        "Atualização de comandas em andamento, aguarde para acessar",
                        R.drawable.atencao,
                        {}
                    )
                }
            }
        )

        // INSTANCIAR COMPONENTES
        binding.rvComandas.apply {
            adapter = comandaAdapter
        }
        // Four columns, scrolling vertically, not reversed.
        binding.rvComandas.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        binding.swipeRefresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))

        // SWIP DO REFRESH
        binding.swipeRefresh.setOnRefreshListener {
            // The swipe spinner is switched off at once; progressComandas, shown by getComandas,
            // is the visible load indicator.
            binding.swipeRefresh.isRefreshing = false
            // Cancelling first keeps a pending countdown from finishing during this load and
            // starting a second one.
            timer.cancel()
            getComandas()
        }

        // ATUALIZAR COMANDAS
        getComandas()
    }

    // ABRIR VENDA NA HORA
    private fun abrirVenda(codigoComanda: String, descricaoComanda: String) {
        // The coroutine stores the connection it opens in this shared reference.
        val connectionRef = Ref.ObjectRef<Connection?>()

        // MOSTRAR PROGRESS
        binding.progressComandas.apply {
            // The progress bar is shown and the status text hidden on the main thread before the
            // coroutine starts.
            visibility = VISIBLE
        }

        binding.textStatusComandas.apply {
            visibility = GONE
        }

        // INSTANCIAR COROUTINE PARA ABERTURA DE VENDA
        CoroutineScope(Dispatchers.IO).launch {
            // Calls the three-argument abrirVenda that takes the reference, not this private
            // two-argument method, so it does not recurse; the activity is the receiver.
            this@ComandasActivity.abrirVenda(
                connectionRef,
                codigoComanda,
                descricaoComanda,
            )
        }
    }

    // ABRIR COMANDA
    fun abrirComanda(codigoComanda: String, descricaoComanda: String) {
        // The reference starts with a null element; abrirComandaCoroutine gets it together with
        // the activity.
        val connectionRef = Ref.ObjectRef<Connection?>()

        // MOSTRAR PROGRESS
        binding.progressComandas.apply {
            visibility = VISIBLE
        }

        binding.textStatusComandas.apply {
            visibility = GONE
        }

        // INSTANCIAR COROUTINE PARA ABERTURA DA COMANDA
        CoroutineScope(Dispatchers.IO).launch {
            abrirComandaCoroutine(
                this@ComandasActivity,
                connectionRef,
                codigoComanda,
                descricaoComanda,
                )
            }
    }

    // PEDIR FECHAMENTO DE COMANDA
    fun pedirFechamento(codigoComanda: String) {
        // The type argument here is non-null, but a fresh ObjectRef's element is still null until
        // something assigns it.
        val connectionRef = Ref.ObjectRef<Connection>()

        // MOSTRAR PROGRESS
        binding.progressComandas.apply {
            visibility = VISIBLE
        }

        binding.textStatusComandas.apply {
            visibility = GONE
        }

        // INSTANCIAR CORROTINE PARA PEDIR FECHAMENTO
        CoroutineScope(Dispatchers.IO).launch {
            // A closing request passes only the comanda code, not its description.
            pedirFechamentoCoroutine(
                this@ComandasActivity,
                connectionRef,
                codigoComanda
            )
        }
    }

    // BUSCAR COMANDAS NO BANCO E MANDAR PARA O ADAPTER
    fun getComandas() {
        // MOSTRAR PROGRESSBAR
        binding.progressComandas.apply {
            // getComandas is called from onCreate, the tab and swipe listeners and the timer's
            // onFinish, all on the main thread, so these visibility changes are safe to make
            // directly.
            visibility = VISIBLE
        }

        binding.textStatusComandas.apply {
            visibility = GONE
        }

        // Each call starts its own coroutine, so a swipe or tab change during a running load gives
        // two loads at once, each opening and closing its own connection.
        CoroutineScope(Dispatchers.IO).launch {
            var rsComandas: ResultSet?
            coroutineStatus = true

            // VERIFICAR SE EXISTE CONEXÃO COM O BANCO
            val connection = Connection(this@ComandasActivity).conn()
            // With no connection the offline handler runs on the main thread, and there is no
            // connection to close.
            if (connection == null) {
                withContext(Dispatchers.Main) {
                    getComandasOffline(this@ComandasActivity)
                }
                return@launch
            }

            // FLAG DE CONEXÃO PRA TRUE
            statusConnection = true

            try {
                // VERIFICAR SE O BANCO DE DADOS ESTÁ ATUALIZADO
                rsComandas =
                    connection.createStatement()
                        .executeQuery("SELECT TOP 1 time FROM comandas_db ORDER BY time DESC")
                // first() moves onto the single row of the TOP 1 query so getString can read it.
                // The time is compared as a string, so any change in it, not only a later time,
                // triggers a reload.
                rsComandas.first()
                val updatedRecuperado: String = rsComandas.getString("time")

                // ABRIR QUERY DE COMANDAS
                if (updateAtual.isEmpty() || updateAtual != updatedRecuperado) {
                    // Example: an empty updateAtual after a tab change, or a stored value that
                    // differs from the one read, runs the list query; equal values go to
                    // getComandasDone.
                    updateAtual = updatedRecuperado
                    rsComandas = connection.createStatement()
                        .executeQuery(qrComandas)
                    // last() jumps to the final row, so row equals the row count, e.g. 12 rows
                    // give 12 and an empty result gives 0. This needs the driver's default
                    // statement to allow scrolling.
                    rsComandas.last()
                    if (rsComandas.row > 0) {
                        // The rows are read into a list of this load's own, which replaces
                        // listComandas on the main thread, so overlapping loads never mix their
                        // rows; an empty result never wipes the grid before mostrarNenhumaComanda
                        // runs.
                        val lista = ArrayList<Comanda>()
                        // Back to the first row; the do-while reads the current row before calling
                        // next(), so with 3 rows it reads rows 1, 2 and 3 and stops when next()
                        // returns false.
                        rsComandas?.first()
                        do {
                            val codigo = rsComandas.getString("codigo")
                            val descricao = rsComandas.getString("descricao")
                            val aba = rsComandas.getString("aba")
                            val status = rsComandas.getString("status")
                            val newComanda =
                                Comanda(
                                    codigo = codigo,
                                    descricao = descricao,
                                    aba = aba,
                                    status = status
                                )
                            lista.add(newComanda)
                        } while (rsComandas.next())
                        // INSERIR COMANDAS NO ADAPTER
                        withContext(Dispatchers.Main) {
                            listComandas = lista
                            atualizarListaComandas()
                        }
                        // SE NÃO HOUVER COMANDAS
                    } else {
                        withContext(Dispatchers.Main) {
                            mostrarNenhumaComanda()
                        }
                        // Closes and returns here so the close after the if-else is not reached a
                        // second time.
                        connection.close()
                        return@launch
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Same newest time as the last load: no list query runs and listComandas
                        // is not touched here.
                        getComandasDone(this@ComandasActivity)
                    }
                }

                // FECHAR CONEXÃO
                connection.close()

                // TRATAR ERRO SE DER
            } catch (ex: ADSException) {
                // The connection is closed before the error handler runs on the main thread with
                // the exception.
                connection.close()
                withContext(Dispatchers.Main) {
                    getComandasError(
                        this@ComandasActivity,
                        ex
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling keeps a pending countdown from calling getComandas after the activity is
        // gone; coroutines already running are not cancelled here.
        timer.cancel()
        super.onDestroy()
    }
}
