/*
 * Holds one mutable Produto with a Double unit price, keeping codigoFamilia as a plain string
 * rather than a Familia reference.
 */
package br.com.galnoro.comandasca.model

import java.io.Serializable

data class Produto (
    var codigo: String,
    var descricao: String,
    var valorUnitario: Double,
    var codigoFamilia: String,
    var tipo: String,
    var vendePesado: String
): Serializable
