/*
 * Holds one Familia as three mutable strings, compared by value as a data class.
 */
package br.com.galnoro.comandasca.model

data class Familia (
    var codigo: String,
    var descricao: String,
    var icone: String
)
