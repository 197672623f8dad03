/*
 * Shows a camera preview and returns the first barcode it reads to the calling activity. On each
 * resume it builds a BarcodeDetector for all formats and a CameraSource that feeds it. The surface
 * callback starts the camera once the preview surface exists and stops it when the surface is
 * destroyed. The detector's processor takes the first detected value, puts it in the "intentData"
 * extra of a RESULT_OK result and finishes.
 */
package br.com.galnoro.comandasca.activity

import android.content.Intent
import android.os.Bundle
import android.view.SurfaceHolder
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.galnoro.comandasca.databinding.ActivityScannerBinding
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

class ScannerActivity : AppCompatActivity() {

    private val binding: ActivityScannerBinding by lazy {
        ActivityScannerBinding.inflate(layoutInflater)
    }

    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Holds the last decoded value, which is also the value sent back in the result.
     */
    var intentData: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    private fun initialiseDetectorsAndSources() {
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()

        // 1280x720 is only a requested preview size, and the camera may use the closest size it
        // supports.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 720)
            .setAutoFocusEnabled(true)
            .build()

        binding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // A failure to open the camera is only printed, which leaves the preview blank.
                try {
                    cameraSource?.start(binding.surfaceView.holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource?.stop()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

        })

        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {

            override fun release() {
                Toast.makeText(applicationContext, "Scan stopped", Toast.LENGTH_SHORT).show()
            }

            override fun receiveDetections(detect: Detector.Detections<Barcode>) {
                val qrcodes = detect.detectedItems
                // Frames with no barcode are ignored, so scanning goes on until one is found. The
                // value is then taken from index 0 of the detected items.
                if (qrcodes.size() != 0) {
                    intentData =  qrcodes.valueAt(0).displayValue
                    val intent = Intent()
                    intent.putExtra("intentData", intentData)
                    setResult(RESULT_OK,intent)
                    finish()
                }
            }
        })


    }

    override fun onResume() {
        initialiseDetectorsAndSources()

        super.onResume()
    }

}
