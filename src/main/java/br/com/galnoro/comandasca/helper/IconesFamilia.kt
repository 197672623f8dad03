/*
 * Translates an icon file name string into a drawable resource ID from the app's R class, so a
 * name received as text can be shown with a bundled image. getIcone is a static lookup in a single
 * when expression. Nothing is loaded from disk and no state is kept. Names not in the table
 * resolve to a placeholder drawable, so every input yields a drawable.
 */
package br.com.galnoro.comandasca.helper

import br.com.galnoro.comandasca.R

class IconesFamilia {

    companion object {
        /**
         * Matching is exact and case-sensitive on the whole string, including the .png suffix.
         * "pizza.png" gives R.drawable.pizza, while "Pizza.png", "pizza" or an empty string fall
         * through to the placeholder.
         */
        fun getIcone(icone: String): Int {

            // Most keys map to the drawable with the same base name, but not all. Adding an icon
            // means adding both the drawable resource and a branch here, with the key written
            // exactly as the caller sends it.
            return when (icone) {
                "pizza.png" -> {
                    // Each branch references an R.drawable field, so deleting or renaming that
                    // drawable makes this file fail to compile rather than fail at run time.
                    R.drawable.pizza
                }
                "cerejas.png" -> {
                    R.drawable.cerejas
                }
                "cachorroquente.png" -> {
                    R.drawable.cachorroquente
                }
                "chocolatequente.png" -> {
                    R.drawable.chocolatequente
                }
                "bacons.png" -> {
                    R.drawable.bacons
                }
                "nachos.png" -> {
                    R.drawable.nachos
                }
                "torta.png" -> {
                    R.drawable.torta
                }
                "batata.png" -> {
                    R.drawable.batata
                }
                "cookie.png" -> {
                    R.drawable.cookie
                }
                "queijoovinho.png" -> {
                    // The key and the drawable name differ here: "queijoovinho.png" resolves to
                    // R.drawable.queijovinho.
                    R.drawable.queijovinho
                }
                "cenoura.png" -> {
                    R.drawable.cenoura
                }
                "salsichas.png" -> {
                    R.drawable.salsichas
                }
                "arroz.png" -> {
                    R.drawable.arroz
                }
                "lupa.png" -> {
                    // This key maps to ic_pesquisa_preto_24dp, a drawable whose name does not
                    // follow the key.
                    R.drawable.ic_pesquisa_preto_24dp
                }
                "milho.png" -> {
                    R.drawable.milho
                }
                "coquetel.png" -> {
                    R.drawable.coquetel
                }
                "sorvetetaca.png" -> {
                    R.drawable.sorvetetaca
                }
                "taca.png" -> {
                    R.drawable.taca
                }
                "taco.png" -> {
                    R.drawable.taco
                }
                "pao.png" -> {
                    R.drawable.pao
                }
                "batatafrita.png" -> {
                    R.drawable.batatafrita
                }
                "litro.png" -> {
                    R.drawable.litro
                }
                "cafe.png" -> {
                    R.drawable.cafe
                }
                "maca.png" -> {
                    R.drawable.maca
                }
                "pimenta.png" -> {
                    R.drawable.pimenta
                }
                "uva.png" -> {
                    R.drawable.uva
                }
                "queijo.png" -> {
                    R.drawable.queijo
                }
                "carne.png" -> {
                    R.drawable.carne
                }
                "cupcake.png" -> {
                    R.drawable.cupcake
                }
                "tomate.png" -> {
                    R.drawable.tomate
                }
                "rosquinha.png" -> {
                    R.drawable.rosquinha
                }
                "jarra.png" -> {
                    R.drawable.jarra
                }
                "pera.png" -> {
                    R.drawable.pera
                }
                "melao.png" -> {
                    R.drawable.melao
                }
                "chocolatebarra.png" -> {
                    R.drawable.chocolatebarra
                }
                "banana.png" -> {
                    R.drawable.banana
                }
                "morango.png" -> {
                    R.drawable.morango
                }
                "frango.png" -> {
                    R.drawable.frango
                }
                "cha.png" -> {
                    R.drawable.cha
                }
                "ovos.png" -> {
                    R.drawable.ovos
                }
                "molho.png" -> {
                    R.drawable.molho
                }
                "pimentao.png" -> {
                    R.drawable.pimentao
                }
                "whatsapp.png" -> {
                    R.drawable.whatsapp
                }
                "espetinho.png" -> {
                    R.drawable.espetinho
                }
                "framboesa.png" -> {
                    R.drawable.framboesa
                }
                "cervejalata.png" -> {
                    R.drawable.cervejalata
                }
                "peixe.png" -> {
                    R.drawable.peixe
                }
                "pessego.png" -> {
                    R.drawable.pessego
                }
                "alho.png" -> {
                    R.drawable.alho
                }
                "cogumelo.png" -> {
                    R.drawable.cogumelo
                }
                "sal.png" -> {
                    R.drawable.sal
                }
                "frutomar.png" -> {
                    R.drawable.frutomar
                }
                "bolo.png" -> {
                    R.drawable.bolo
                }
                "sorvetecasquinha.png" -> {
                    R.drawable.sorvetecasquinha
                }
                "cerveja.png" -> {
                    R.drawable.cerveja
                }
                "garrafa.png" -> {
                    R.drawable.garrafa
                }
                else -> {
                    // Fallback for any unmatched name. An unknown, missing or misspelled key shows
                    // this image instead of failing.
                    R.drawable.baseline_no_photography_24
                }
            }
        }
    }
}
