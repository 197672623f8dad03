/*
 * Hides the comandas progress indicator by setting its visibility.
 */
package br.com.galnoro.comandasca.activity

import androidx.core.view.isVisible

suspend fun hideComandasProgress(activity: ComandasActivity) {
    activity.binding.progressComandas.isVisible = false
}
