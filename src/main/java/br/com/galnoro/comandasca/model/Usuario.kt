/*
 * Immutable four-string record, compared and copied by value as a data class.
 */
package br.com.galnoro.comandasca.model

data class Usuario(val codigo: String, val usuario: String, val senha: String, val permissao: String)
