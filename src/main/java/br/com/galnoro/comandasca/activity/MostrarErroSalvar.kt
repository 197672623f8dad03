/*
 * Shows the driver exception's message in a warning dialog whose action finishes the activity. A
 * null message shows the text null.
 */
package br.com.galnoro.comandasca.activity

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException

internal fun VendasActivity.mostrarErroSalvar(e: ADSException) {
    Mensagens.alertDialog(
        context = this,
        titulo = "ATENÇÃO",
        mensagem = e.message.toString(),
        icone = R.drawable.atencao,
        function = { finish() }
    )
}
