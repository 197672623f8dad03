package br.com.galnoro.comandasca.activity

import android.content.Intent
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens

/**
 * After confirming, ComandasActivity opens and this activity finishes, so Back does not return
 * here.
 */
internal fun VendasActivity.mostrarSucesso() {
    Mensagens.alertDialog(
        context = this,
        title = "SUCESSO",
        message = "Produtos adicionados com sucesso",
        icon = R.drawable.baseline_check_circle_24,
        action = {
            startActivity(Intent(this,ComandasActivity::class.java))
            finish()
        }
    )
}
