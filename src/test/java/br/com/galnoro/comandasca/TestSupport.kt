package br.com.galnoro.comandasca

import android.app.Dialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The dialog the app showed last, with the main looper run first. */
fun ultimoDialogo(): AlertDialog {
    ShadowLooper.idleMainLooper()
    val dialog: Dialog? = ShadowDialog.getLatestDialog()
    assertNotNull("no dialog shown", dialog)
    return dialog as AlertDialog
}

fun AlertDialog.mensagem(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Presses a button of the dialog (BUTTON_NEUTRAL is "Ok" in Mensagens.alertDialog). */
fun AlertDialog.pressionar(botao: Int = DialogInterface.BUTTON_NEUTRAL) {
    getButton(botao).performClick()
    ShadowLooper.idleMainLooper()
}
