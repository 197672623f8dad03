/*
 * Declares the save, update, delete-by-id and list operations on Filial records that FilialDAO
 * implements.
 */
package br.com.galnoro.comandasca.database

import br.com.galnoro.comandasca.model.Filial

interface IFilialDAO {

    fun salvar(filial: Filial): Boolean
    fun atualizar(filial: Filial): Boolean
    fun delete(id: Int): Boolean
    fun listar(): List<Filial>
}
