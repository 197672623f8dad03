/*
 * Checks that the scanner screen finishes with the first detected barcode as its result. The
 * detector cannot run without Play services, so the test reads the private detector and camera
 * fields by reflection, takes the processor stored inside the detector and feeds it detections by
 * hand.
 */
package br.com.galnoro.comandasca

import android.app.Activity
import android.util.SparseArray
import br.com.galnoro.comandasca.activity.ScannerActivity
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The barcode scanner returns the first code its detector reads. */
@RunWith(RobolectricTestRunner::class)
class ScannerActivityTest {

    /**
     * Reads a private field of ScannerActivity by name; getDeclaredField throws if no field has
     * that name.
     */
    private fun campo(activity: ScannerActivity, nome: String): Any? =
        ScannerActivity::class.java.getDeclaredField(nome).apply { isAccessible = true }.get(activity)

    @Test
    fun aDetectionReturnsTheFirstCodeRead() {
        val activity = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        val detector = campo(activity, "barcodeDetector") as BarcodeDetector
        assertNotNull(campo(activity, "cameraSource") as CameraSource)
        assertFalse("no Play services here", detector.isOperational)

        // Detector keeps its processor in a private field; the test expects exactly one field of
        // that type, else single() throws.
        @Suppress("UNCHECKED_CAST")
        val processador = Detector::class.java.declaredFields.single { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        // An empty batch leaves the screen open.
        processador.receiveDetections(Detector.Detections(SparseArray<Barcode>(), Frame.Metadata(), false))
        assertFalse(activity.isFinishing)

        // With codes at keys 0 and 1, the result carries the key-0 value under intentData, with
        // RESULT_OK.
        val lidos = SparseArray<Barcode>()
        lidos.put(0, Barcode().apply { displayValue = "7891000000001" })
        lidos.put(1, Barcode().apply { displayValue = "2123456789012" })
        processador.receiveDetections(Detector.Detections(lidos, Frame.Metadata(), false))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("7891000000001", shadowOf(activity).resultIntent.getStringExtra("intentData"))
    }
}
