/*
 * Holds one Comanda as four mutable strings, with value equality from the data class.
 */
package br.com.galnoro.comandasca.model

data class Comanda (
    var codigo: String,
    var descricao: String,
    var aba: String,
    var status: String
)
