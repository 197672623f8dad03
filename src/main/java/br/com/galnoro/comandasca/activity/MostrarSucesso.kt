/*
 * Confirms that the products were added. When the dialog's action runs, it opens ComandasActivity
 * and then finishes this activity.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens

internal fun VendasActivity.mostrarSucesso() {
    Mensagens.alertDialog(
        context = this,
        titulo = "SUCESSO",
        mensagem = "Produtos adicionados com sucesso",
        icone = R.drawable.baseline_check_circle_24,
        function = {
            startActivity(Intent(this,ComandasActivity::class.java))
            finish()
        }
    )
}
