/*
 * Behaves exactly like ComandasReload: invoking it reloads the activity's comanda list.
 */
package br.com.galnoro.comandasca.activity

class ComandasReloadAfterFechamento(
    private val activity: ComandasActivity
) : () -> Unit {
    override fun invoke() {
        activity.getComandas()
    }
}
