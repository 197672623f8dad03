/*
 * Marks the connection as offline, hides the progress bar, shows the status text, and restarts the
 * activity's timer, returning it.
 */
package br.com.galnoro.comandasca.activity

import android.os.CountDownTimer
import android.view.View

fun getComandasOffline(activity: ComandasActivity): CountDownTimer {
    activity.statusConnection = false
    activity.binding.progressComandas.visibility = View.GONE
    activity.binding.textStatusComandas.visibility = View.VISIBLE
    return activity.timer.start()
}
