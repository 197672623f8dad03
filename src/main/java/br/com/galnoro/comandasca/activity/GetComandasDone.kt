/*
 * Wraps up a successful comanda load: hides the progress bar, clears coroutineStatus and restarts
 * the activity's timer, returning it.
 */
package br.com.galnoro.comandasca.activity

import android.os.CountDownTimer
import android.view.View

fun getComandasDone(activity: ComandasActivity): CountDownTimer {
    activity.binding.progressComandas.visibility = View.GONE
    activity.coroutineStatus = false
    return activity.timer.start()
}
