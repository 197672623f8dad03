/*
 * A single shared callback that does nothing, for places that expect a () -> Unit.
 */
package br.com.galnoro.comandasca.activity

object NoOp : () -> Unit {
    override fun invoke() = Unit
}
