package br.com.galnoro.comandasca.activity

import android.view.View
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.Mensagens
import com.torvilin.jdbc.advantage.ADSException

/**
 * Função que é chamada após a execução da função *getProdutos*
 */
internal fun VendasActivity.getProdutosResultado(valorTotalVendaConvertido: String) {
    // Deixando o 'pBar' invisível
    binding.pBarVendas.visibility = View.GONE

    // descricaoComanda and listProdutosVendidos must already be filled; this only copies them into
    // the views.
    binding.textValorTotalVendas.text = valorTotalVendaConvertido
    binding.textDescricaoComandaVendas.text = descricaoComanda

    // Os itens da 'listProdutosVendidos' são carregados no RecycleView
    produtoVendidoAdapter.updateList(listProdutosVendidos)
}

/**
 * Função que é chamada quando ocorre alguma exceção na função *getProdutos*
 * @param e Valor que contem a mensagem da exceção
 */
internal fun VendasActivity.getProdutosErro(e: ADSException) {
    // Unlike the result path, this does not hide pBarVendas before showing the alert.
    Mensagens.alertDialog(this, "ATENÇÃO", e.message.toString(), R.drawable.atencao) {
        // Caso o usuário clique no Ok do AlertDialog a 'VendasActivity' será finalizada
        finish()
    }
}
