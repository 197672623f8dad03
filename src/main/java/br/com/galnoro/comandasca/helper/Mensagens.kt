/*
 * Wraps two kinds of UI feedback as static helpers: a long Snackbar on a view, and modal dialogs
 * that run a caller-supplied function when a button is pressed. Both dialogs are non-cancelable,
 * so a back press or an outside tap does not close them; only a button does.
 */
package br.com.galnoro.comandasca.helper

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import br.com.galnoro.comandasca.R
import com.google.android.material.snackbar.Snackbar

class Mensagens {

    companion object {
        fun snackBar(view: View, mensagem: String){
            Snackbar.make(view, mensagem, Snackbar.LENGTH_LONG).show()
        }

        fun alertDialog(context: Context, titulo: String, mensagem: String, icone:Int, function: () -> Unit) {
            val dialog = AlertDialog
                .Builder(context)
                .setTitle(titulo)
                .setIcon(icone)
                .setMessage(mensagem)
                .setNeutralButton("Ok") { dialog, _ ->
                    function()
                    // Inside the listener, dialog is the clicked DialogInterface, not the builder
                    // of the same name outside it. The callback runs before the dialog is
                    // dismissed.
                    dialog.dismiss()
                }
                .setCancelable(false)
            dialog.create()
            dialog.show()
        }

        /**
         * titulo and mensagem come after defaulted parameters, so callers pass them by name. With
         * no callbacks supplied, both buttons only close the dialog.
         */
        fun alertConfirmacao(context: Context,
                             textPositiveBtn: String = "Sim",
                             textNegativeBtn: String = "Não",
                             titulo: String,
                             mensagem: String,
                             icone: Int = R.drawable.atencao,
                             funPositive: (() -> Unit) = {},
                             funNegative: (() -> Unit) = {})
        {
            val dialog = AlertDialog
                .Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setIcon(icone)
                .setNegativeButton(textNegativeBtn) { dialog, _ ->
                    funNegative()
                    dialog.dismiss()
                }
                .setPositiveButton(textPositiveBtn) { dialog, _ ->
                    funPositive()
                    dialog.dismiss()
                }
                .setCancelable(false)
            dialog.create()
            dialog.show()
        }
    }

}
