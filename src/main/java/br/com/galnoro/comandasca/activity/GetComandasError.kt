/*
 * Handles an ADSException from loading comandas: stops the timer, hides the progress bar, then
 * shows the exception message in an alert whose callback finishes the activity.
 */
package br.com.galnoro.comandasca.activity

import android.view.View

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens

import com.torvilin.jdbc.advantage.ADSException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getComandasError(activity: ComandasActivity, exception: ADSException) {
    activity.timer.cancel()
    activity.binding.progressComandas.visibility = View.GONE

    // Dialogs need the UI thread, hence the switch to Main.
    withContext(Dispatchers.Main) {
        Mensagens.alertDialog(activity, "ATENÇÃO", exception.message.toString(), R.drawable.atencao) {
            activity.finish()
        }
    }
}
