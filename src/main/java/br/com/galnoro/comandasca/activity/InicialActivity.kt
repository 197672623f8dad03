/*
 * Entry screen that decides where to go each time it resumes. With at least one stored filial and
 * Wi-Fi on, it opens SelecionaFilialActivity and finishes itself. Otherwise it shows an alert
 * whose callback opens either the system Wi-Fi settings or CadastroFiliaisActivity.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.database.FilialDAO
import br.com.galnoro.comandasca.databinding.ActivityInicialBinding
import br.com.galnoro.comandasca.helper.Helper
import br.com.galnoro.comandasca.helper.Mensagens

class InicialActivity : AppCompatActivity() {

    private val binding: ActivityInicialBinding by lazy {
        ActivityInicialBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The filial check comes first, so when no filial is stored the Wi-Fi state is never checked.
     */
    private fun verficaStatus() {

        if (FilialDAO(this).listar().size > 0) {
            if (Helper.checkWifi(this)) {
                startActivity(Intent(this, SelecionaFilialActivity::class.java))
                finish()
            } else {
                Mensagens.alertDialog(
                    this,
                    "ATENÇÃO",
                    "Sua conexão Wi-Fi está desativada",
                    R.drawable.atencao
                ) {
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
            }

        } else {
            Mensagens.alertDialog(
                this,
                "ATENÇÃO",
                "Nenhuma Filial Cadastrada",
                R.drawable.atencao
            ) {
                startActivity(Intent(this, CadastroFiliaisActivity::class.java))
            }
        }
    }

    /**
     * Running the check here rather than in onCreate repeats it when the user returns from Wi-Fi
     * settings or from registration. In both cases this activity was not finished.
     */
    override fun onResume() {
        verficaStatus()

        super.onResume()
    }
}
