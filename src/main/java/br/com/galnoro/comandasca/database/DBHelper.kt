/*
 * Opens the app's local SQLite database through SQLiteOpenHelper. The first time the file is
 * created, it builds the tb_filiais table that FilialDAO reads and writes.
 */
package br.com.galnoro.comandasca.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DBHelper(context: Context) : SQLiteOpenHelper(context, DBNAME_APP, null, DBVERSION)
{

    companion object {
        private const val DBNAME_APP = "fwi_comandas_ca.db"
        /**
         * SQLiteOpenHelper compares this number with the one stored in the database file, and a
         * higher value makes it call onUpgrade on the next open.
         */
        private const val DBVERSION = 20241015
    }

    override fun onCreate(db: SQLiteDatabase?) {
        try {
            if(db != null){
                // codigo is UNIQUE, so a second insert with the same code fails, and
                // FilialDAO.salvar turns that error into its own message.
                db.execSQL("CREATE TABLE IF NOT EXISTS tb_filiais (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "codigo varchar(15) UNIQUE NOT NULL," +
                        "descricao varchar(100) NOT NULL," +
                        "servidor varchar(150) NOT NULL," +
                        "caminho varchar(150) NOT NULL," +
                        "timeout INTEGER NOT NULL);")
            }
            Log.i("COMANDAS_CA", "Sucesso ao criar banco de dados")

        } catch (e: Exception) {
            Log.i("COMANDAS_CA", e.message.toString())
        }

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.i("COMANDAS_CA", "upgrade DBHelper")

    }

}
