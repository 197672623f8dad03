package br.com.galnoro.comandasca.helper

import android.content.Context
import android.net.wifi.WifiManager

class Helper {

    companion object {
        /**
         * True when the device's Wi-Fi radio is switched on; the server is only reached over the
         * local network.
         */
        fun checkWifi(context: Context): Boolean {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiManager.isWifiEnabled
        }

        /**
         * True for a dotted IPv4 address, four numbers from 0 to 255 such as 192.168.0.10.
         */
        fun isIpValid(ip: String): Boolean {
            val partes = ip.split(".")
            return partes.size == 4 && partes.all { parte ->
                parte.isNotEmpty() && parte.length <= 3 && parte.all { it.isDigit() } && parte.toInt() <= 255
            }
        }
    }

}
