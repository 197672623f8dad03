/*
 * A callback with no arguments that reloads the comanda list through the activity.
 */
package br.com.galnoro.comandasca.activity

class ComandasReload(
    private val activity: ComandasActivity
) : () -> Unit {
    override fun invoke() {
        activity.getComandas()
    }
}
