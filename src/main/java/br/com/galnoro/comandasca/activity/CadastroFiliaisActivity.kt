/*
 * Registers a branch (Filial) through a form and can also find its server by scanning the local
 * network. The save button checks the fields in a fixed order, builds a Filial and passes it to
 * cadastraFilial, which stores it through FilialDAO. The search button asks for confirmation, then
 * runs getIpAddress in an IO coroutine and fills the server field, offers a spinner of hits, or
 * reports none. While the scan runs, the form controls are disabled and coroutineStatus is true,
 * which the back-press callback reads to refuse leaving.
 */
package br.com.galnoro.comandasca.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.databinding.ActivityCadastroFiliaisBinding
import br.com.galnoro.comandasca.helper.Helper
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Filial
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CadastroFiliaisActivity : AppCompatActivity() {

    private val binding by lazy {
        ActivityCadastroFiliaisBinding.inflate(layoutInflater)
    }

    /**
     * Set to true when the scan coroutine starts and back to false once getIpAddress returns; the
     * back-press callback on the main thread reads it.
     */
    private var coroutineStatus = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val activity = this

        binding.btnPesquisaServidor.setOnClickListener {
            // A new list is made on each click. Index 0 always holds a placeholder, so a size of 1
            // means no host answered and a size of 2 means exactly one did.
            val listServerADS = mutableListOf<String>()
            Mensagens.alertConfirmacao(
                activity,
                titulo = "SERVIDOR",
                mensagem = "Deseja procurar o servidor automaticamente? Essa ação pode demorar alguns minutos",
                funPositive = {
                    if(Helper.checkWifi(activity)){
                        // The form is locked before the scan so the branch cannot be saved or
                        // cancelled mid-scan. Each outcome branch below re-enables the controls
                        // its own way.
                        binding.editServidorCadastroFilial.isEnabled = false
                        binding.btnPesquisaServidor.visibility = View.INVISIBLE
                        binding.progressPesquisaServidor.visibility = View.VISIBLE
                        binding.btnCadastroFilial.isEnabled = false
                        binding.btnCancelaCadastroFilial.isEnabled = false
                        // The scan runs off the main thread because each probe blocks for up to
                        // 300 ms; 255 probes can take about 76 seconds when nothing answers.
                        CoroutineScope(Dispatchers.IO).launch {
                            coroutineStatus = true
                            // The placeholder keeps the spinner from starting on a real server,
                            // and onItemSelected ignores position 0.
                            listServerADS.add("Selecione um servidor")
                            for(i in getIpAddress(applicationContext)){
                                listServerADS.add(i)
                            }
                            coroutineStatus = false
                            // No host answered. Dismissing the alert restores the controls and
                            // clears the field, which still holds the last "Pesquisando IP"
                            // progress text.
                            if(listServerADS.size == 1){
                                withContext(Dispatchers.Main){
                                    Mensagens.alertDialog(activity, "ATENÇÃO", "Servidor não encontrado.\nPesquise novamente ou configure o IP manualmente", R.drawable.atencao){
                                        binding.btnPesquisaServidor.visibility = View.VISIBLE
                                        binding.progressPesquisaServidor.visibility = View.GONE
                                        binding.editServidorCadastroFilial.isEnabled = true
                                        binding.editServidorCadastroFilial.setText("")
                                        binding.btnCadastroFilial.isEnabled = true
                                        binding.btnCancelaCadastroFilial.isEnabled = true
                                    }
                                }
                            }
                            else if (listServerADS.size == 2){
                                withContext(Dispatchers.Main){
                                    // Exactly one host answered; index 1 is that host, and it
                                    // overwrites the progress text in the field.
                                    binding.editServidorCadastroFilial.setText(listServerADS[1].toString())
                                    binding.editServidorCadastroFilial.isEnabled = true
                                    binding.progressPesquisaServidor.visibility = View.GONE
                                    binding.btnPesquisaServidor.visibility = View.VISIBLE
                                    binding.btnCadastroFilial.isEnabled = true
                                    binding.btnCancelaCadastroFilial.isEnabled = true
                                }
                            }
                            else{
                                // Two or more hosts answered. The field and both buttons stay
                                // disabled until a real entry is picked from the spinner. Back
                                // press is allowed again here because coroutineStatus is already
                                // false.
                                withContext(Dispatchers.Main){
                                    binding.progressPesquisaServidor.visibility = View.GONE
                                    binding.spinnerServidores.adapter = ArrayAdapter<String>(applicationContext, android.R.layout.simple_spinner_dropdown_item, listServerADS)
                                    binding.cardSpinnerServidor.visibility = View.VISIBLE
                                    binding.spinnerServidores.onItemSelectedListener = object :
                                        AdapterView.OnItemSelectedListener,
                                        AdapterView.OnItemClickListener {
                                        override fun onItemSelected(
                                            parent: AdapterView<*>?,
                                            view:View?,
                                            position: Int,
                                            id:Long
                                        ){
                                            // Position 0 is the placeholder, so picking it changes
                                            // nothing and leaves the form locked. Any later
                                            // position copies that address into the field,
                                            // re-enables the controls and hides the spinner card.
                                            val posicao: Int? = parent?.selectedItemPosition
                                            if(posicao!! > 0){
                                                binding.editServidorCadastroFilial.setText(parent?.getItemAtPosition(position).toString())
                                                binding.editServidorCadastroFilial.isEnabled = true
                                                binding.btnPesquisaServidor.visibility = View.VISIBLE
                                                binding.cardSpinnerServidor.visibility = View.GONE
                                                binding.btnCadastroFilial.isEnabled = true
                                                binding.btnCancelaCadastroFilial.isEnabled = true
                                            }
                                        }
                                        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long){}
                                        override fun onNothingSelected(parent: AdapterView<*>?){}
                                    }
                                }
                            }
                        }
                    }
                    else{
                        // Wi-Fi is off, so no scan starts; dismissing the alert opens the system
                        // Wi-Fi settings screen.
                        Mensagens.alertDialog(activity, "ATENÇÃO", "Sua conexão Wi-Fi está desativada", R.drawable.atencao) {
                            startActivity(Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))
                        }
                    }
                },
                funNegative = {}
            )
        }

        binding.btnCancelaCadastroFilial.setOnClickListener {
            // Cancel closes this screen and also removes its task.
            finishAndRemoveTask()
        }

        // The fields are checked in order: code, name, server, IP format via Helper.isIpValid,
        // path, then timeout. The first check that fails shows its alert and focuses its field, so
        // only one problem is reported per tap. The timeout must parse as an Int: "30" gives 30,
        // while "", "abc" or "30s" give null and trigger the timeout alert.
        binding.btnCadastroFilial.setOnClickListener {
            if(binding.editCodigoCadastroFilial.text.isNotEmpty()){
                val codigo = binding.editCodigoCadastroFilial.text.toString()
                if(binding.editNomeCadastroFilial.text.isNotEmpty()){
                    val nomeFilial = binding.editNomeCadastroFilial.text.toString()
                    if(binding.editServidorCadastroFilial.text.isNotEmpty()){
                        val servidor = binding.editServidorCadastroFilial.text.toString()
                        if(Helper.isIpValid(servidor)){
                            if(binding.editCaminhoCadastroFilial.text.isNotEmpty()){
                                val caminho = binding.editCaminhoCadastroFilial.text.toString()
                                if(binding.editTimeoutCadastroFilial.text.toString().toIntOrNull() != null){
                                    val timeoutFilial = binding.editTimeoutCadastroFilial.text.toString().toInt()
                                    // The first argument is null for a new record; the remaining
                                    // arguments come straight from the validated text.
                                    cadastraFilial(Filial(null, codigo, nomeFilial, servidor, caminho, timeoutFilial))
                                }
                                else{
                                    Mensagens.alertDialog(this, "ATENÇÃO", "Digite o timeout da filial para continuar", R.drawable.atencao) {
                                        binding.editTimeoutCadastroFilial.requestFocus()
                                    }
                                }
                            }
                            else{
                                Mensagens.alertDialog(this, "ATENÇÃO", "Digite o caminho dos dados da filial para continuar", R.drawable.atencao) {
                                    binding.editCaminhoCadastroFilial.requestFocus()
                                }
                            }
                        }
                        else{
                            Mensagens.alertDialog(this, "ATENÇÃO", "Digite um IP valido", R.drawable.atencao) {
                                binding.editServidorCadastroFilial.requestFocus()
                            }
                        }
                    }
                    else{
                        Mensagens.alertDialog(this, "ATENÇÃO", "Digite o ip do servidor para continuar", R.drawable.atencao) {
                            binding.editServidorCadastroFilial.requestFocus()
                        }
                    }
                }
                else{
                    Mensagens.alertDialog(this, "ATENÇÃO", "Digite o nome da filial para continuar", R.drawable.atencao) {
                        binding.editNomeCadastroFilial.requestFocus()
                    }
                }
            }
            else{
                Mensagens.alertDialog(this, "ATENÇÃO", "Digite o codigo da filial para continuar", R.drawable.atencao) {
                    binding.editCodigoCadastroFilial.requestFocus()
                }
            }
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // While a scan is running, back only shows a wait message. Otherwise it calls
                // finish(), which closes the screen without removing the task as the cancel button
                // does.
                override fun handleOnBackPressed() {
                    if(!coroutineStatus){
                        finish()
                    }
                    else{
                        Mensagens.alertDialog(this@CadastroFiliaisActivity, "ATENCÃO", "Aguarde o termino da consulta para cancelar", R.drawable.atencao) {}
                    }
                }
            }
        )
    }


    /**
     * FilialDAO.salvar reports success as a Boolean. On true, the success alert closes the screen
     * and its task. On false, the DAO's msgErro is appended to the error text, the form stays
     * filled, and focus returns to the code field.
     */
    private fun cadastraFilial(filial: Filial) {
        val filialDAO = FilialDAO(this)
        if(filialDAO.salvar(filial)){
            Mensagens.alertDialog(this, "SUCESSO", "Filial cadastrada com sucesso", R.drawable.baseline_check_24) {
                finishAndRemoveTask()
            }
        }
        else{
            Mensagens.alertDialog(this, "ERRO", "Erro ao cadastrar filial.\n" + filialDAO.msgErro, R.drawable.baseline_block_24) {
                binding.editCodigoCadastroFilial.requestFocus()
            }
        }
    }

    // Scans the local /24 subnet for hosts answering on port 6262
    private suspend fun getIpAddress(context: Context): List<String> {
        val listaIps = mutableListOf<String>()
        // This lifts StrictMode thread checks on the thread running the scan, so its blocking
        // socket calls are not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        // The link properties of the active network supply the device's own addresses, and the
        // subnet to scan is taken from them.
        val networkCapabilities = connectivityManager.getLinkProperties(network)
        // The first IPv4 address gives the /24; with none, no address is probed.
        val ip = networkCapabilities!!.linkAddresses.firstOrNull { it.address is Inet4Address }?.address?.toString() ?: return listaIps
        val arrayIp = ip.replace("/", "").split(".")
        for(i in 1..255){
            val ipEndereco = arrayIp[0] + "." + arrayIp[1] + "." + arrayIp[2] + "." + i
            val socketAddress = InetSocketAddress(ipEndereco, 6262)
            val soc = Socket()
            // Each probe briefly switches to the main thread to show the address being tried in
            // the server field. This is the progress text the caller later replaces or clears.
            withContext(Dispatchers.Main){
                binding.editServidorCadastroFilial.setText("Pesquisando IP : " + ipEndereco)
            }
            try{
                // The connect call waits at most 300 ms. A completed connection means something
                // listens on port 6262 and the address is kept. A refusal, timeout or any other
                // exception is only logged, and the loop goes on.
                soc.connect(socketAddress, 300)
                listaIps.add(ipEndereco)
            }
            catch(e: Exception){
                Log.i("CONNECTIONTESTE", "Não tem ADS ${ipEndereco}")
            }
            finally{
                // Every probe's socket is closed, whether or not it connected. A failure to close
                // is logged and does not stop the scan.
                try{
                    soc.close()
                }
                catch (e: Exception){
                    Log.i("CONNECTIONTESTE", "Erro ao fechar Sock")
                }
            }
        }
        // Addresses come back in ascending order of the last octet. The list is empty when nothing
        // answered or when no IPv4 address was found.
        return listaIps
    }
}
