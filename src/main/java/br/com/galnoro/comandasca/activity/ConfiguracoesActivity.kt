/*
 * Shows a settings screen locked to portrait with two buttons: one opens CadastroFiliaisActivity
 * and the other opens EditarFilialActivity. Each button closes this screen as it leaves.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.galnoro.comandasca.databinding.ActivityConfiguracoesBinding

class ConfiguracoesActivity : AppCompatActivity() {

    /**
     * The binding is inflated on first access, which happens in setContentView below. The same
     * instance is reused for every later view lookup.
     */
    private val binding by lazy {
        ActivityConfiguracoesBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding.btnCadastrarFilialConfiguracoes.setOnClickListener {
            startActivity(Intent(this, CadastroFiliaisActivity::class.java))
            // Calling finish right after startActivity drops this screen from the back stack, so
            // pressing Back on the opened screen does not return here.
            finish()
        }

        binding.btnEditarFilialConfiguracoes.setOnClickListener {
            startActivity(Intent(this, EditarFilialActivity::class.java))
            finish()
        }
    }
}
