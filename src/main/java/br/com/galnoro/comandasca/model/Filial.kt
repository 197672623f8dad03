/*
 * Holds one Filial as read-only fields whose id may be null, and is Serializable for Java
 * serialization.
 */
package br.com.galnoro.comandasca.model

import java.io.Serializable

data class Filial (
    val id: Int?,
    val codigo: String,
    val descricao: String,
    val servidor: String,
    val caminho: String,
    val timeout: Int
) : Serializable
