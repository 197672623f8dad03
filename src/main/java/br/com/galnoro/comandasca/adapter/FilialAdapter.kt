/*
 * RecyclerView adapter that lists branches as one line of text each. A tap on a row's card passes
 * that Filial to onClick. updateList replaces the stored list and redraws every row.
 */
package br.com.galnoro.comandasca.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.model.Filial

import java.util.ArrayList

class FilialAdapter(private val onClick: (Filial) -> Unit): RecyclerView.Adapter<FilialAdapter.FilialViewHolder>() {

    private val listFiliais = mutableListOf<Filial>()

    fun updateList(filiais: ArrayList<Filial>){
        listFiliais.clear()
        listFiliais.addAll(filiais)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilialViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_simple_text, parent, false)
        return FilialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listFiliais.count()
    }

    override fun onBindViewHolder(holder: FilialViewHolder, position: Int) {
        val filial = listFiliais[position]
        holder.bind(filial)
        // The listener is replaced on each bind, so a recycled card reports its current Filial.
        holder.cardFiliais.setOnClickListener { onClick(filial) }
    }

    inner class FilialViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val cardFiliais = itemView.findViewById<CardView>(R.id.cardSimpleTextAdapter)
        val textFilial = itemView.findViewById<TextView>(R.id.textSimpleTextAdapter)

        fun bind(filial: Filial){
            // The code and description are joined with " - ". For example, codigo 3 and descricao
            // "Centro" show as "3 - Centro".
            textFilial.text = "${filial.codigo} - ${filial.descricao}"
        }
    }
}
