/*
 * Drives the branch screens under Robolectric and checks their dialogs, focus, started activities,
 * the rows FilialDAO keeps and the saved preferences. Each test builds its activity with setup(),
 * clicks views and answers dialogs through the shared helpers, then checks the database or
 * preferences. The server-search tests go through procurarServidor, which sets up the shadow
 * network and listening sockets before the search and closes the sockets after it. Row counts are
 * checked exactly, so each test relies on starting with no branch rows.
 */
package br.com.galnoro.comandasca

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galnoro.comandasca.activity.CadastroFiliaisActivity
import br.com.galnoro.comandasca.activity.ConfiguracoesActivity
import br.com.galnoro.comandasca.activity.EditarFilialActivity
import br.com.galnoro.comandasca.activity.LoginActivity
import br.com.galnoro.comandasca.activity.SelecionaFilialActivity
import br.com.galnoro.comandasca.database.FilialDAO
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Registering, finding the server, editing, settings and selecting a branch. */
@RunWith(RobolectricTestRunner::class)
class FiliaisTest {

    /**
     * Robolectric's application for the running test; the DAO and preferences read through it see
     * the same data the activities wrote.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun registrationChecksEachFieldInOrderThenSaves() {
        val activity = Robolectric.buildActivity(CadastroFiliaisActivity::class.java).setup().get()
        val salvar = activity.findViewById<Button>(R.id.btnCadastroFilial)
        // Each Triple is the field expected to take focus, the message expected after Save, and
        // the value then typed there. Each value clears only the current complaint, so the next
        // Save reveals the next check. Server and timeout appear twice: first empty, then an IP
        // with an octet above 255 and a timeout beyond Int.MAX_VALUE (2147483647), which the test
        // expects to be refused with the same timeout message.
        val passos = listOf(
            Triple(R.id.editCodigoCadastroFilial, "Digite o codigo da filial para continuar", "7"),
            Triple(R.id.editNomeCadastroFilial, "Digite o nome da filial para continuar", "Centro"),
            Triple(R.id.editServidorCadastroFilial, "Digite o ip do servidor para continuar", "300.1.1.1"),
            Triple(R.id.editServidorCadastroFilial, "Digite um IP valido", "192.168.0.10"),
            Triple(R.id.editCaminhoCadastroFilial, "Digite o caminho dos dados da filial para continuar", "C:\\dados"),
            Triple(R.id.editTimeoutCadastroFilial, "Digite o timeout da filial para continuar", "99999999999"),
            Triple(R.id.editTimeoutCadastroFilial, "Digite o timeout da filial para continuar", "30"))
        // Presses Save with the form as filled so far, dismisses the expected dialog and asserts
        // focus moved to the complained-about field before filling it.
        for ((campo, mensagem, valor) in passos) {
            salvar.performClick()
            dialogoCom(mensagem).pressionar()
            val edit = activity.findViewById<EditText>(campo)
            assertTrue(mensagem, edit.isFocused)
            edit.setText(valor)
        }
        // With every field valid the save succeeds, the screen finishes and exactly one row holds
        // the typed values, the timeout compared via toString().
        salvar.performClick()
        dialogoCom("Filial cadastrada com sucesso").pressionar()
        assertTrue(activity.isFinishing)
        val filial = FilialDAO(context).listar().single()
        assertEquals(listOf("7", "Centro", "192.168.0.10", "C:\\dados", "30"),
            listOf(filial.codigo, filial.descricao, filial.servidor, filial.caminho, filial.timeout.toString()))

        // Where a field appears twice in passos the later setText wins, so this form is valid and
        // only the repeated code makes the save fail, returning focus to the code field and
        // leaving one row.
        val segunda = Robolectric.buildActivity(CadastroFiliaisActivity::class.java).setup().get()
        for ((campo, _, valor) in passos)
            segunda.findViewById<EditText>(campo).setText(valor)
        segunda.findViewById<Button>(R.id.btnCadastroFilial).performClick()
        dialogoCom("Erro ao cadastrar filial.\nCodigo da filial já cadastrado").pressionar()
        assertTrue(segunda.findViewById<EditText>(R.id.editCodigoCadastroFilial).isFocused)
        assertEquals(1, FilialDAO(context).listar().size)
    }

    /** The device's IPv4 link address puts the probe on this machine's loopback /24. */
    private fun procurarServidor(vararg enderecos: String, ligacoes: List<String> = listOf("::1/128", "127.0.0.200/24")): CadastroFiliaisActivity {
        // The default link list puts an IPv6 entry before the IPv4 one, so searches also run with
        // a non-IPv4 address present.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val link = LinkProperties()
        ligacoes.forEach { link.addLinkAddress(LinkAddress(it)) }
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, link)
        // Listeners are bound on port 6262 at each given address before the screen starts; with no
        // addresses nothing listens.
        val servidores = enderecos.map { ServerSocket().apply { bind(InetSocketAddress(InetAddress.getByName(it), 6262)) } }
        try {
            val activity = Robolectric.buildActivity(CadastroFiliaisActivity::class.java).setup().get()
            activity.findViewById<ImageView>(R.id.btnPesquisaServidor).performClick()
            ultimoDialogo().pressionar(DialogInterface.BUTTON_POSITIVE)
            val progresso = activity.findViewById<View>(R.id.progressPesquisaServidor)
            // The search ends either by hiding its progress view or by showing a dialog, as in the
            // not-found case.
            esperar { progresso.visibility == View.GONE || ShadowDialog.getLatestDialog().isShowing }
            return activity
        } finally {
            // Sockets close even if the search or setup throws, freeing the port; the returned
            // activity keeps whatever the search filled in.
            servidores.forEach { it.close() }
        }
    }

    @Test
    fun serverSearchFillsTheOneServerFound() {
        val activity = procurarServidor("127.0.0.1", ligacoes = listOf("127.0.0.200/24"))
        val servidor = activity.findViewById<EditText>(R.id.editServidorCadastroFilial)
        assertEquals("127.0.0.1", servidor.text.toString())
        assertTrue(servidor.isEnabled)
    }

    @Test
    fun serverSearchOffersSeveralServersInTheSpinner() {
        // Two listeners give the spinner a prompt at position 0 followed by both addresses, and
        // saving stays disabled until one is picked.
        val activity = procurarServidor("127.0.0.1", "127.0.0.2")
        val spinner = activity.findViewById<Spinner>(R.id.spinnerServidores)
        assertEquals(listOf("Selecione um servidor", "127.0.0.1", "127.0.0.2"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertTrue(!activity.findViewById<Button>(R.id.btnCadastroFilial).isEnabled)
        // Position 2 is the second server; picking it hides the spinner card, fills the server
        // field and enables saving.
        spinner.setSelection(2)
        esperar { activity.findViewById<View>(R.id.cardSpinnerServidor).visibility == View.GONE }
        assertEquals("127.0.0.2", activity.findViewById<EditText>(R.id.editServidorCadastroFilial).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.btnCadastroFilial).isEnabled)
    }

    @Test
    fun serverSearchWithNoServerOrNoWifi() {
        procurarServidor()
        dialogoCom("Servidor não encontrado.\nPesquise novamente ou configure o IP manualmente").pressionar()

        (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setWifiEnabled(false)
        // With Wi-Fi off the search stops at the Wi-Fi dialog, whose button starts the system
        // Wi-Fi settings.
        val activity = Robolectric.buildActivity(CadastroFiliaisActivity::class.java).setup().get()
        activity.findViewById<ImageView>(R.id.btnPesquisaServidor).performClick()
        ultimoDialogo().pressionar(DialogInterface.BUTTON_POSITIVE)
        dialogoCom("Sua conexão Wi-Fi está desativada").pressionar()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun editingSavesChangesAndDeletesAfterConfirmation() {
        // The test expects the server field to show the loopback server stored by salvarFilial
        // once row 0 is chosen.
        salvarFilial()
        val activity = Robolectric.buildActivity(EditarFilialActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.textFilialEditar).performClick()
        clicarItem(activity.findViewById(R.id.rvEditarFilial), 0, R.id.cardSimpleTextAdapter)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardEditarFilial).visibility)
        assertEquals("127.0.0.1", activity.findViewById<EditText>(R.id.editServidorEditarFilial).text.toString())
        activity.findViewById<EditText>(R.id.editNomeEditarFilial).setText("Praia")
        // The overflowing timeout is refused with the same message as an empty one; the save only
        // goes through at 30.
        activity.findViewById<EditText>(R.id.editTimeoutEditarFilial).setText("99999999999")
        activity.findViewById<Button>(R.id.btnSalvarEditarFilial).performClick()
        dialogoCom("Digite o timeout da filial para continuar").pressionar()
        activity.findViewById<EditText>(R.id.editTimeoutEditarFilial).setText("30")
        activity.findViewById<Button>(R.id.btnSalvarEditarFilial).performClick()
        dialogoCom("Filial atualizada com sucesso").pressionar()
        assertEquals("Praia", FilialDAO(context).listar().single().descricao)

        // Deletion needs the positive button of the confirmation dialog.
        activity.findViewById<Button>(R.id.btnExcluirEditarFilial).performClick()
        dialogoCom("Tem certeza que deseja excluir essa filial?").pressionar(DialogInterface.BUTTON_POSITIVE)
        dialogoCom("Filial excluida com sucesso").pressionar()
        assertTrue(FilialDAO(context).listar().isEmpty())
    }

    @Test
    fun settingsFromTheLogoOpenRegistrationAndEditing() {
        val selecao = Robolectric.buildActivity(SelecionaFilialActivity::class.java).setup().get()
        // A long click on the logo, not a plain click, opens settings.
        selecao.findViewById<ImageView>(R.id.logoFiliais).performLongClick()
        assertEquals(ConfiguracoesActivity::class.java.name, iniciada(selecao))

        val configuracoes = Robolectric.buildActivity(ConfiguracoesActivity::class.java).setup().get()
        configuracoes.findViewById<Button>(R.id.btnCadastrarFilialConfiguracoes).performClick()
        assertEquals(CadastroFiliaisActivity::class.java.name, iniciada(configuracoes))
        configuracoes.findViewById<Button>(R.id.btnEditarFilialConfiguracoes).performClick()
        assertEquals(EditarFilialActivity::class.java.name, iniciada(configuracoes))
    }

    @Test
    fun selectingABranchStoresItAndOpensLogin() {
        val activity = Robolectric.buildActivity(SelecionaFilialActivity::class.java).setup().get()
        // With no branch stored, the branch list reports none and starts registration instead.
        activity.findViewById<TextView>(R.id.textFilial).performClick()
        dialogoCom("Nenhuma filial cadastrada").pressionar()
        assertEquals(CadastroFiliaisActivity::class.java.name, iniciada(activity))

        salvarFilial(servidor = "10.1.1.1", timeout = 15)
        val selecao = Robolectric.buildActivity(SelecionaFilialActivity::class.java).setup().get()
        val continuar = selecao.findViewById<Button>(R.id.btnSelecionaFilial)
        // Forced on so the click reaches the check for a missing selection.
        continuar.isEnabled = true
        continuar.performClick()
        dialogoCom("Selecione uma filial para continuar").pressionar()

        selecao.findViewById<TextView>(R.id.textFilial).performClick()
        // After choosing row 0 the branch's server, path, timeout and code go to the COMANDAS_CA
        // preferences; path and code come from salvarFilial's defaults.
        clicarItem(selecao.findViewById<RecyclerView>(R.id.rvFilial), 0, R.id.cardSimpleTextAdapter)
        continuar.performClick()
        val preferencias = context.getSharedPreferences("COMANDAS_CA", Context.MODE_PRIVATE)
        assertEquals("10.1.1.1", preferencias.getString("servidorFilial", ""))
        assertEquals("C:\\dados", preferencias.getString("caminhoFilial", ""))
        assertEquals(15, preferencias.getInt("timeoutFilial", 0))
        assertEquals("1", preferencias.getString("codigoFilial", ""))
        assertEquals(LoginActivity::class.java.name, iniciada(selecao))
    }
}
