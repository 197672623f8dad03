package br.com.galnoro.comandasca.activity

/** Ação do diálogo do botão voltar que não faz nada. */
internal object VoltarVazio : () -> Unit {
    /**
     * Invoking it has no effect; one shared instance serves every dialog.
     */
    override fun invoke() = Unit
}
