/*
 * RecyclerView adapter that lists comandas and colours each row's background by a one-letter
 * status code. A tap or long press on a row passes that Comanda to the callbacks given to the
 * constructor. updateList replaces the whole list and redraws every row.
 */
package br.com.galnoro.comandasca.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.model.Comanda

import java.util.ArrayList

class ComandaAdapter(private val onClick: (Comanda) -> Unit, private val onLongClick: (Comanda) -> Unit): RecyclerView.Adapter<ComandaAdapter.ComandaViewHolder>() {

    /**
     * This list is the adapter's own copy. updateList copies entries into it, so later changes to
     * the caller's list do not show until updateList is called again.
     */
    private val listComandas = arrayListOf<Comanda>()

    fun updateList(comandas: ArrayList<Comanda>){
        listComandas.clear()
        listComandas.addAll(comandas)
        notifyDataSetChanged()
    }

    inner class ComandaViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val constraint = itemView.findViewById<View>(R.id.constraintComandas)
        val textDescricao = itemView.findViewById<TextView>(R.id.textDescricaoComandas)

        fun bind(comanda: Comanda){
            if (listComandas.count() > 0){
                textDescricao.text = comanda.descricao.toString()
                // A status outside these nine letters leaves the background unchanged. A recycled
                // view can then keep the colour of an earlier comanda.
                when(comanda.status){
                    "M" -> constraint.setBackgroundResource(R.color.colorMarrom)
                    "N" -> constraint.setBackgroundResource(R.color.colorPreto)
                    "O" -> constraint.setBackgroundResource(R.color.colorPrimary)
                    "P" -> constraint.setBackgroundResource(R.color.colorAzulClaro)
                    "R" -> constraint.setBackgroundResource(R.color.colorVerde)
                    "I" -> constraint.setBackgroundResource(R.color.colorCinzaEscuro)
                    "F" -> constraint.setBackgroundResource(R.color.colorRoxo)
                    "D" -> constraint.setBackgroundResource(R.color.colorCinza)
                    "B" -> constraint.setBackgroundResource(R.color.colorVermelho)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComandaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_comandas, parent, false)
        return ComandaViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listComandas.count()
    }

    override fun onBindViewHolder(holder: ComandaViewHolder, position: Int) {
        val comanda = listComandas[position]
        holder.bind(comanda)
        // Listeners are set again on each bind. Each one captures the Comanda at this position,
        // which replaces the listener left on a recycled view.
        holder.constraint.setOnClickListener { onClick(comanda) }
        // Returning true marks the long press as handled.
        holder.constraint.setOnLongClickListener { onLongClick(comanda) ;true}
    }
}
