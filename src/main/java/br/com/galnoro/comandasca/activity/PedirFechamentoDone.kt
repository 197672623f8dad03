/*
 * Ends a fechamento request on screen by hiding the progress bar.
 */
package br.com.galnoro.comandasca.activity

import android.view.View

fun pedirFechamentoDone(activity: ComandasActivity) {
    activity.binding.progressComandas.visibility = View.GONE
}
