/*
 * Shows sold items as clickable rows, coloured by status. updateList swaps in a new list and
 * redraws. RecyclerView inflates rows in onCreateViewHolder and fills them in onBindViewHolder,
 * which also sends a tap on the row to the callback passed to the constructor. The holder is an
 * inner class so that bind can read the adapter's list.
 */
package br.com.galnoro.comandasca.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.model.ProdutoVendido
import java.text.DecimalFormat

class ProdutoVendidoAdapter(private val onClick: (ProdutoVendido) -> Unit): RecyclerView.Adapter<ProdutoVendidoAdapter.ProdutosVendidosViewHolder>() {
    /**
     * The adapter's own list. updateList replaces all of it, and binding reads it by position.
     */
    private val listProdutosVendidos: MutableList<ProdutoVendido> = arrayListOf()

    fun updateList(produtosVendidos: List<ProdutoVendido>){
        this.listProdutosVendidos.clear()
        this.listProdutosVendidos.addAll(produtosVendidos)
        // Tells RecyclerView the whole data set changed, so every visible row is bound again.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutosVendidosViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_produtos_vendidos, parent, false)
        return ProdutosVendidosViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listProdutosVendidos.size
    }

    override fun onBindViewHolder(holder: ProdutosVendidosViewHolder, position: Int) {
        val produtoVendido = this.listProdutosVendidos[position]
        holder.bind(produtoVendido)
        // Reassigned on every bind, so a reused row reports the sold item now shown in it.
        holder.constraint.setOnClickListener {
            onClick(produtoVendido)
        }
    }

    inner class ProdutosVendidosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val constraint: View = itemView.findViewById(R.id.constraintProdutosVendidos)
        val textDescricao: TextView = itemView.findViewById(R.id.textDescricaoProdutoVendidoAdapter)
        val textQuantidade: TextView = itemView.findViewById(R.id.textQuantidadeProdutoVendidoAdapter)
        val textValorUnitario: TextView = itemView.findViewById(R.id.textValorUnitarioProdutoVendidoAdapter)
        val textValorTotal: TextView = itemView.findViewById(R.id.textValorTotalProdutoVendidoAdapter)

        fun bind(produtoVendido: ProdutoVendido){
            // The fields are filled only while the adapter holds at least one item.
            if (listProdutosVendidos.size > 0){
                // The unit and total amounts both get two decimals: 12 becomes "12.00" and 3.456
                // becomes "3.46".
                val df = DecimalFormat("#0.00")
                val valorUnit = df.format(produtoVendido.valorUnitario)
                val valorTotal = df.format(produtoVendido.valorTotal)

                // Status "T" paints all four texts red. Any other value, including a lowercase
                // "t", paints them dark blue.
                if (produtoVendido.status == "T"){
                    textDescricao.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorVermelho))
                    textQuantidade.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorVermelho))
                    textValorUnitario.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorVermelho))
                    textValorTotal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorVermelho))
                }else{
                    textDescricao.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAzulEscuro))
                    textQuantidade.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAzulEscuro))
                    textValorUnitario.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAzulEscuro))
                    textValorTotal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAzulEscuro))
                }

                textDescricao.text = produtoVendido.descricaoProduto
                // Quantity is shown with toString, not with the two-decimal format used for the
                // amounts.
                textQuantidade.text = produtoVendido.quantidade.toString()
                textValorUnitario.text = valorUnit
                textValorTotal.text = valorTotal
            }
        }
    }
}
