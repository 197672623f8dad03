/*
 * A callback with no arguments that asks the activity to request closing of one comanda, or shows
 * an alert and finishes the activity when that comanda's codigo is empty.
 */
package br.com.galnoro.comandasca.activity

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Comanda

class ComandaFechamentoAction(
    private val comanda: Comanda,
    private val activity: ComandasActivity
) : () -> Unit {
    override fun invoke() {
        // Only a non-empty codigo is passed on to the activity.
        if (comanda.codigo != "") {
            activity.pedirFechamento(comanda.codigo)
        } else {
            Mensagens.alertDialog(
                activity,
                "ATENÇÃO",
                "Erro ao pedir fechamento, ao persistir o erro entre em contato com suporte",
                R.drawable.atencao
            ) { activity.finish() }
        }
    }
}
