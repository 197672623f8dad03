/*
 * Empties the card list and hides the spinner. The adapter gets the empty list only after the user
 * closes the warning dialog.
 */
package br.com.galnoro.comandasca.activity

import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens

internal fun ComandasActivity.mostrarNenhumaComanda(){
    listComandas.clear()
    binding.progressComandas.visibility = View.GONE

    Mensagens.alertDialog(
        this@mostrarNenhumaComanda,
        "ATENÇÃO",
        "Nenhuma comanda encontrada.",
        R.drawable.atencao
    ){
        comandaAdapter.updateList(listComandas)
    }
}
