package br.com.galnoro.comandasca.activity

/** Ação do AlertDialog da função *getProdutos* que fecha a Activity */
internal class VendasActivityGetProdutosFinalizar(private val activity: VendasActivity) : () -> Unit {
    /**
     * Lets the dialog action be passed as a plain function value.
     */
    override fun invoke() {
        activity.finish()
    }
}
