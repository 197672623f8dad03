/*
 * Hides the sales progress bar and warns that the comanda is no longer open. The dialog's action
 * calls excluirTemporarios instead of finishing the activity.
 */
package br.com.galnoro.comandasca.activity

import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens

internal fun VendasActivity.mostrarNaoAberta() {
    binding.pBarVendas.visibility = View.GONE
    Mensagens.alertDialog(
        context = this,
        titulo = "ATENÇÃO",
        mensagem = "Essa comanda não está mais aberta",
        icone = R.drawable.atencao,
        function = {
            excluirTemporarios()
        }
    )
}
