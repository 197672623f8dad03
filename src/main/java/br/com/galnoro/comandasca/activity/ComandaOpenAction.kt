/*
 * A callback with no arguments that asks the activity to open one comanda by its codigo and
 * descricao, or shows an alert and finishes the activity when the codigo is empty.
 */
package br.com.galnoro.comandasca.activity

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens
import br.com.galnoro.comandasca.model.Comanda

class ComandaOpenAction(
    private val comanda: Comanda,
    private val activity: ComandasActivity
) : () -> Unit {
    override fun invoke() {
        // An empty codigo falls through to the alert branch.
        if (comanda.codigo != "") {
            activity.abrirComanda(comanda.codigo, comanda.descricao)
        } else {
            Mensagens.alertDialog(
                activity,
                "ATENÇÃO",
                "Erro ao abrir comandas, ao persistir o erro entre em contato com suporte",
                R.drawable.atencao
            ) { activity.finish() }
        }
    }
}
