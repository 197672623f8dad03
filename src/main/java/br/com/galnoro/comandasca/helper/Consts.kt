/*
 * Holds string constants in a companion object, so they are read as Consts.DBNAME_APP and so on
 * without creating an instance.
 */
package br.com.galnoro.comandasca.helper

class Consts {

    companion object {
        const val DBNAME_APP: String = "fwi_comandas_ca.db"
        const val COMANDAS_CA: String = "fwiComandasCa"
        const val IP_SERVIDOR: String = "ipServidor"
        const val CAMINHO_DADOS: String = "caminhoDados"
        const val TIMEOUT: String = "timeout"
    }

}
