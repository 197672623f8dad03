/*
 * Holds one sold item of an order as a mutable, Java-serializable record of product, quantity,
 * prices, add-ons, table and status.
 */
package br.com.galnoro.comandasca.model

import java.io.Serializable

/**
 * Data-class equality and copy cover all thirteen properties; signature alone has a default, so
 * callers may leave it out.
 */
data class ProdutoVendido(var codigo: String,
                          var codigoComanda: String,
                          var codigoProduto: String,
                          var descricaoProduto: String,
                          var quantidade: Double,
                          var valorUnitario: Double,
                          var valorAdicionais: Double,
                          var valorTotal: Double,
                          var adicionais: String,
                          var mesa: Int,
                          var observacao: String,
                          var status: String,
                          var signature: String = "") : Serializable
