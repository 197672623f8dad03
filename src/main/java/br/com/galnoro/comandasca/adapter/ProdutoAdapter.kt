/*
 * Shows products as clickable rows. updateList replaces the held list and redraws. RecyclerView
 * then reads getItemCount, inflates rows in onCreateViewHolder and fills them in onBindViewHolder,
 * which also sends a tap on the row to the callback given at construction.
 */
package br.com.galnoro.comandasca.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.model.Produto
import java.text.DecimalFormat

class ProdutoAdapter(private val onClick: (Produto) -> Unit): RecyclerView.Adapter<ProdutoAdapter.ProdutoViewHolder>() {
    /**
     * The adapter's own list. Only updateList changes it, so the rows match the caller's list as
     * of the last call.
     */
    private val listProduto: MutableList<Produto> = arrayListOf()

    fun updateList(produtos: List<Produto>){
        this.listProduto.clear()
        this.listProduto.addAll(produtos)
        // Redraws every row, because no per-item change is worked out.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProdutoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_produtos, parent, false)
        return ProdutoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.listProduto.size
    }

    override fun onBindViewHolder(holder: ProdutoViewHolder, position: Int) {
        val produto = this.listProduto[position]
        holder.bind(produto)
        // Set on each bind, so a recycled row reports the product it now shows.
        holder.constraint.setOnClickListener {
            onClick(produto)
        }
    }

    inner class ProdutoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val constraint: View = itemView.findViewById(R.id.constraintProdutoAdapter)
        val textCodigo: TextView = itemView.findViewById(R.id.textCodigoProdutoAdapter)
        val textDescricao: TextView = itemView.findViewById(R.id.textDescricaoProdutoAdapter)
        val textValorUnitario: TextView = itemView.findViewById(R.id.textValorUnitarioProdutoAdapter)

        fun bind(produto: Produto){
            if (listProduto.size > 0){
                // Always two decimals using the default locale's separator: 5.5 becomes "5.50" and
                // 0.456 becomes "0.46".
                val df = DecimalFormat("#0.00")
                val valorUnit = df.format(produto.valorUnitario)

                textCodigo.text = produto.codigo
                textDescricao.text = produto.descricao
                textValorUnitario.text = valorUnit
            }
        }
    }
}
