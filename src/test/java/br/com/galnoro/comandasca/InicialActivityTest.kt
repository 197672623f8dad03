/*
 * Checks where the start screen sends the user, decided during setup(): with no branch it offers
 * registration, with a branch and Wi-Fi on it opens branch selection and finishes, and with Wi-Fi
 * off it offers the system Wi-Fi settings. The branch row and Wi-Fi state are set before the
 * activity is built, so the screen sees them on start.
 */
package br.com.galnoro.comandasca

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import br.com.galnoro.comandasca.activity.CadastroFiliaisActivity
import br.com.galnoro.comandasca.activity.InicialActivity
import br.com.galnoro.comandasca.activity.SelecionaFilialActivity
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.model.Filial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InicialActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Sets the Wi-Fi state on Robolectric's WifiManager before the screen is built.
     */
    private fun wifi(ligado: Boolean) {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.setWifiEnabled(ligado)
    }

    @Test
    fun withoutBranchOffersRegistration() {
        val activity = Robolectric.buildActivity(InicialActivity::class.java).setup().get()
        val dialog = ultimoDialogo()
        // The dialog is already showing when setup() returns, and its button starts registration.
        assertEquals("Nenhuma Filial Cadastrada", dialog.mensagem())
        dialog.pressionar()
        assertEquals(CadastroFiliaisActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withBranchAndWifiOpensBranchSelection() {
        FilialDAO(context).salvar(Filial(null, "1", "Centro", "127.0.0.1", "C:\\dados", 30))
        wifi(true)
        val activity = Robolectric.buildActivity(InicialActivity::class.java).setup().get()
        assertEquals(SelecionaFilialActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        // The start screen finishes itself after launching selection.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withWifiOffOffersWifiSettings() {
        FilialDAO(context).salvar(Filial(null, "1", "Centro", "127.0.0.1", "C:\\dados", 30))
        wifi(false)
        val activity = Robolectric.buildActivity(InicialActivity::class.java).setup().get()
        val dialog = ultimoDialogo()
        assertEquals("Sua conexão Wi-Fi está desativada", dialog.mensagem())
        dialog.pressionar()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
