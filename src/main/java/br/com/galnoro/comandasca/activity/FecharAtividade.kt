package br.com.galnoro.comandasca.activity

/** Ação do diálogo que finaliza a activity. */
internal class FecharAtividade(private val activity: VendasActivity) : () -> Unit {
    /**
     * Holds the activity so a dialog can finish it when confirmed.
     */
    override fun invoke() {
        activity.finish()
    }
}
