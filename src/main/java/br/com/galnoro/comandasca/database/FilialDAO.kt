/*
 * Reads and writes rows of tb_filiais as Filial objects, implementing IFilialDAO over the database
 * that DBHelper opens. Each method runs one SQL statement and reports the outcome as a Boolean or,
 * for listar, as the list it built. Failures are caught and never thrown. Only salvar keeps its
 * error text in msgErro for the caller, while atualizar and delete just log it. Rows are matched
 * by the integer id column, and the unique codigo column is what salvar's error handling checks.
 */
package br.com.galnoro.comandasca.database

import android.content.Context
import android.database.Cursor
import android.util.Log
import br.com.galnoro.comandasca.model.Filial

class FilialDAO(context: Context) : IFilialDAO {

    /**
     * Both handles are opened when the DAO is constructed, so creating it also creates the
     * database file and the table on first use.
     */
    private val write = DBHelper(context).writableDatabase
    private val read = DBHelper(context).readableDatabase
    /**
     * Holds the message from the last failed salvar. It is not cleared on success, so it is
     * meaningful only right after salvar returns false.
     */
    var msgErro = ""

    override fun salvar(filial: Filial): Boolean {
        val sql = "INSERT INTO tb_filiais (" +
                "codigo, " +
                "descricao, " +
                "servidor, " +
                "caminho, " +
                "timeout) " +
                "VALUES(?, ?, ?, ?, ?);"
        try {
            write.execSQL(sql, arrayOf<Any?>(
                filial.codigo,
                filial.descricao,
                filial.servidor,
                filial.caminho,
                filial.timeout
            ))

            return true
        } catch (e: Exception) {
            msgErro = e.message.toString()
            // Only the known UNIQUE-failure text is swapped for a readable message. If the driver
            // words it differently, replace finds nothing and the raw text stays.
            if (msgErro.contains("SQLITE_CONSTRAINT_UNIQUE")) {
                val strErro = "UNIQUE constraint failed: tb_filiais.codigo (code 2067 SQLITE_CONSTRAINT_UNIQUE)"
                msgErro = msgErro.replace(strErro, "Codigo da filial já cadastrado")
            }
            return false
        }
    }

    /**
     * An UPDATE whose id matches no row is not an error, so this still returns true. The same
     * holds for delete.
     */
    override fun atualizar(filial: Filial): Boolean {
        val id = filial.id
        val sql = "UPDATE tb_filiais SET " +
                "codigo = ?, " +
                "descricao = ?, " +
                "servidor = ?, " +
                "caminho = ?, " +
                "timeout = ? " +
                "WHERE id = $id"
        try {
            write.execSQL(sql, arrayOf<Any?>(
                filial.codigo,
                filial.descricao,
                filial.servidor,
                filial.caminho,
                filial.timeout
            ))
            Log.i("COMANDAS_CA", "Registro Atualizado com sucesso")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("COMANDAS_CA", e.message.toString())
            return false
        }
    }

    override fun listar(): ArrayList<Filial> {
        val filiais = arrayListOf<Filial>()
        var cursor: Cursor? = null
        try {
            val sql = "SELECT * FROM tb_filiais"
            cursor = read.rawQuery(sql, null)
            val id = cursor.getColumnIndex("id")
            val codigo = cursor.getColumnIndex("codigo")
            val descricao = cursor.getColumnIndex("descricao")
            val servidor = cursor.getColumnIndex("servidor")
            val caminho = cursor.getColumnIndex("caminho")
            val timeout = cursor.getColumnIndex("timeout")
            // moveToFirst must come before the first read. The count check keeps an empty table
            // from reading row 0, so an empty list is returned in that case.
            cursor.moveToFirst()
            if(cursor.count > 0)
            {
                do {
                    val idRetorno = cursor.getInt(id)
                    val codigoRetorno = cursor.getString(codigo)
                    val descricaoRetorno = cursor.getString(descricao)
                    val servidorRetorno = cursor.getString(servidor)
                    val caminhoRetorno = cursor.getString(caminho)
                    val timeoutRetorno = cursor.getInt(timeout)
                    filiais.add(
                        Filial(
                        id = idRetorno,
                        codigo = codigoRetorno,
                        descricao = descricaoRetorno,
                        servidor = servidorRetorno,
                        caminho = caminhoRetorno,
                        timeout = timeoutRetorno
                    )
                    )
                }while (cursor.moveToNext())
            }

        } catch (e: Exception){
            // An error partway through returns the rows already added, and the finally block still
            // closes the cursor.
            Log.i("COMANDAS_CA", e.message.toString())
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return filiais
    }

    override fun delete(id: Int): Boolean {
        val sql = "DELETE FROM tb_filiais WHERE id = $id"
        try {
            write.execSQL(sql)
            Log.i("COMANDAS_CA", "Registro deletado com sucesso")
            return true
        } catch (e: Exception){
            e.printStackTrace()
            Log.i("COMANDAS_CA", e.message.toString())
            return false
        }
    }
}
