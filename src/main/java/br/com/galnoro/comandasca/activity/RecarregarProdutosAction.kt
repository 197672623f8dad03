/*
 * Calls VendasActivity.getProdutos when invoked as a no-argument function.
 */
package br.com.galnoro.comandasca.activity

class RecarregarProdutosAction(private val activity: VendasActivity) : () -> Unit {
    override fun invoke() {
        activity.getProdutos()
    }
}
