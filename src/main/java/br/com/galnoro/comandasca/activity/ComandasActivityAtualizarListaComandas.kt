/*
 * Shows the fetched cards, hides the spinner, clears coroutineStatus and restarts the timer, which
 * it returns.
 */
package br.com.galnoro.comandasca.activity

import android.os.CountDownTimer
import android.view.View

internal fun ComandasActivity.atualizarListaComandas(): CountDownTimer {
    comandaAdapter.updateList(listComandas)
    binding.progressComandas.visibility = View.GONE

    coroutineStatus = false

    return timer.start()
}
