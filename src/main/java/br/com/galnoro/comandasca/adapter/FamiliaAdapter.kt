/*
 * RecyclerView adapter that lists product families with a name and an icon. A tap on a row sends
 * that Familia to the onClick callback. updateList replaces the adapter's own list and redraws all
 * rows.
 */
package br.com.galnoro.comandasca.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.helper.IconesFamilia
import br.com.galnoro.comandasca.model.Familia

import java.util.ArrayList

class FamiliaAdapter(private val onClick: (Familia) -> Unit): RecyclerView.Adapter<FamiliaAdapter.FamiliaViewHolder>() {

    /**
     * updateList fills this list by copying. The caller's list is not kept.
     */
    private val listFamilias = arrayListOf<Familia>()

    fun updateList(familias: ArrayList<Familia>){
        listFamilias.clear()
        listFamilias.addAll(familias)
        notifyDataSetChanged()
    }

    inner class FamiliaViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val constraint = itemView.findViewById<View>(R.id.constraintFamiliaAdapter)
        val textDescricao = itemView.findViewById<TextView>(R.id.textDescricaoFamiliaAdapter)
        val icone: ImageView = itemView.findViewById(R.id.iconeFamiliaAdapter)

        fun bind(familia: Familia){
            if (listFamilias.count() > 0){
                textDescricao.text = familia.descricao.toString()
                // The exact file name "nenhum.png" selects a fixed no-photo drawable. Any other
                // name goes through IconesFamilia.getIcone, whose result is used as a drawable
                // resource id.
                if (familia.icone == "nenhum.png"){
                    icone.setImageResource(R.drawable.baseline_no_photography_24)
                }else{
                    icone.setImageResource(IconesFamilia.getIcone(familia.icone))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamiliaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_familias, parent, false)
        return FamiliaViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listFamilias.count()
    }

    override fun onBindViewHolder(holder: FamiliaViewHolder, position: Int) {
        val familia = listFamilias[position]
        holder.bind(familia)
        // The click listener is replaced on each bind, so a recycled row reports the Familia it
        // now shows.
        holder.constraint.setOnClickListener { onClick(familia) }
    }
}
