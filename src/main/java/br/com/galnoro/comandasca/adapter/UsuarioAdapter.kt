/*
 * Shows users as clickable cards, each reading "code - user". updateList replaces the adapter's
 * list and redraws. onBindViewHolder fills a card and sends a tap on it to the callback given at
 * construction.
 */
package br.com.galnoro.comandasca.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.galnoro.comandasca.R
import br.com.galnoro.comandasca.model.Usuario

class UsuarioAdapter(private val onClick: (Usuario) -> Unit): RecyclerView.Adapter<UsuarioAdapter.UsuarioViewHolder>() {
    private val listUsuarios: MutableList<Usuario> = arrayListOf()

    /**
     * Accepts only an ArrayList, so callers holding another List type must convert it first. The
     * items are copied into the adapter's own list.
     */
    fun updateList(usuarios: ArrayList<Usuario>){
        this.listUsuarios.clear()
        this.listUsuarios.addAll(usuarios)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsuarioViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_simple_text, parent, false)
        return UsuarioViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.listUsuarios.size
    }

    override fun onBindViewHolder(holder: UsuarioViewHolder, position: Int) {
        val usuario = this.listUsuarios[position]
        holder.bind(usuario)
        // Bound again on each bind, so a recycled card reports the user it now shows.
        holder.cardUsuario.setOnClickListener {
            onClick(usuario)
        }
    }

    inner class UsuarioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardUsuario: CardView = itemView.findViewById(R.id.cardSimpleTextAdapter)
        val textUsuario: TextView = itemView.findViewById(R.id.textSimpleTextAdapter)

        fun bind(usuario: Usuario){
            // Joins the code and user with " - ": code "7" with user "caixa" gives "7 - caixa".
            textUsuario.text = usuario.codigo+" - "+usuario.usuario
        }
    }
}
