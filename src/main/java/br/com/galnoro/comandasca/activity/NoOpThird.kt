package br.com.galnoro.comandasca.activity

/**
 * Shared callback that does nothing, for places that require a () -> Unit.
 */
object NoOpThird : () -> Unit {
    override fun invoke() = Unit
}
