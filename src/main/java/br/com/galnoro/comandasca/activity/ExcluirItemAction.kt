/*
 * Forwards a product code to VendasActivity.excluirItem when invoked as a no-argument function.
 */
package br.com.galnoro.comandasca.activity

class ExcluirItemAction(private val activity: VendasActivity, private val codigoProduto: Int) : () -> Unit {
    override fun invoke() {
        activity.excluirItem(codigoProduto)
    }
}
