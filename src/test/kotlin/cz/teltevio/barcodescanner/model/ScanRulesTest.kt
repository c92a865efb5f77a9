package cz.teltevio.barcodescanner.model

import android.app.Application
import android.os.Build
import android.os.Looper
import android.view.KeyEvent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cz.teltevio.app.device
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_CODE_128
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_CODE_39
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_DATAMATRIX
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_EAN_128
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_EAN_13
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_EAN_8
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_GS1_DATAMATRIX
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_GS1_QRCODE
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_NOT_SUPPORTED
import cz.teltevio.barcodescanner.model.BarcodeType.BCT_QRCODE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The rules every scan rests on: ScanResult's clean-up, Gs1Parser, the wedge's burst and ScannerManager's choice. */
@RunWith(AndroidJUnit4::class)
class ScanRulesTest {

    private fun clean(raw: String, type: BarcodeType = BCT_NOT_SUPPORTED) =
        ScanResult.create(raw, type, "test").let { it.symbology to it.data }

    @Test
    fun aimIdsGiveTheSymbologyAndAreRemoved() {
        // C's modifier picks Code 128 or its GS1 form, as Q's and d's do, and E's EAN-8 (4) or EAN-13;
        // the other letters are a plain lookup.
        assertEquals(BCT_EAN_128 to "010950110102091710ABC", clean("]C1010950110102091710ABC", BCT_CODE_128))
        assertEquals(BCT_CODE_128 to "ABC", clean("]C0ABC"))
        assertEquals(BCT_EAN_8 to "96385074", clean("]E496385074"))
        // One stray character before the AIM id goes; an unknown AIM letter keeps the vendor's type.
        assertEquals(BCT_CODE_128 to "ABC", clean("x]C0ABC"))
        assertEquals(BCT_CODE_39 to "ABC", clean("]X0ABC", BCT_CODE_39))
        assertEquals("x]C0ABC", ScanResult.create("x]C0ABC", BCT_NOT_SUPPORTED, "test").rawData)
    }

    @Test
    fun aCodeIdLetterIsTakenOnlyWhenTheDataFitsIt() {
        assertEquals(BCT_EAN_13 to "5901234123457", clean("d5901234123457"))
        assertEquals(BCT_EAN_128 to "0109501101020917", clean("I0109501101020917"))
        assertEquals(BCT_CODE_39 to "dABC1", clean("dABC1", BCT_CODE_39))
        assertEquals(BCT_NOT_SUPPORTED to "j12345", clean("j12345"))
    }

    @Test
    fun gs1MarkersAndControlCharactersAreCleanedUp() {
        assertEquals(BCT_GS1_DATAMATRIX to "0109501101020917\t10ABC", clean("\u001D0109501101020917\u001D10ABC", BCT_DATAMATRIX))
        assertEquals(BCT_GS1_QRCODE to "0109501101020917\t10ABC", clean("~0109501101020917~10ABC", BCT_QRCODE))
        assertEquals(BCT_CODE_128 to "0109501101020917\t10ABC", clean("0109501101020917]C110ABC", BCT_CODE_128))
        assertEquals(BCT_CODE_128 to "ABC\r\n", clean("\u0002AB\u0004C\r\n", BCT_CODE_128))
    }

    @Test
    fun gs1ParserSplitsTheElementsByTheirAis() {
        assertEquals(listOf("(01) GTIN: 09501101020917", "(17) Exp. Date: 251231", "(10) Batch/Lot: ABC", "(21) Serial No.: XYZ"),
            Gs1Parser.parse("01095011010209171725123110ABC\t21XYZ").map { it.toString() })
        assertEquals(listOf(Gs1Parser.Gs1Element("3103", "001250", "Net Wgt (kg) (3 dec)")), Gs1Parser.parse("3103001250"))
        // 410-417 are 3-digit AIs with a 13-digit GLN.
        assertEquals(listOf("410" to "9501101020917"), Gs1Parser.parse("4109501101020917").map { it.ai to it.value })
        // Parsing stops at the first unknown AI.
        assertEquals(listOf("01"), Gs1Parser.parse("0109501101020917" + "99XYZ").map { it.ai })
        assertTrue(Gs1Parser.isGs1(ScanResult.create("]C1010950110102091", BCT_NOT_SUPPORTED, "test")))
        assertFalse(Gs1Parser.isGs1(ScanResult.create("0109501101020917", BCT_CODE_128, "test")))
    }

    @Test
    fun aWedgeScanIsOneBurstOfKeysByTheirTimesEndedByEnter() {
        val wedge = KeyboardWedgeScanner()
        val scans = mutableListOf<String>()
        wedge.setOnScanListener(object : OnScanListener {
            override fun onScan(result: ScanResult) { scans += result.data }
            override fun onError(error: Exception) {}
        })
        wedge.init(ApplicationProvider.getApplicationContext(), ScannerConfig("test", "test.SCAN", BarcodeType.entries))
        // A key typed a second before the burst is not part of it.
        listOf(KeyEvent.KEYCODE_9 to 0L, KeyEvent.KEYCODE_1 to 1000L, KeyEvent.KEYCODE_2 to 1010L, KeyEvent.KEYCODE_ENTER to 1020L)
            .forEach { (key, time) -> wedge.onKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, key, 0)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        assertEquals(listOf("12"), scans)
    }

    @Test
    fun scannerManagerPicksByManufacturerAndKeepsItsScanner() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        fun on(manufacturer: String, reset: Boolean = true): ScannerInterface {
            if (reset) device(manufacturer) else ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
            return ScannerManager.getScanner(app)
        }
        // Each vendor's own scan test (ScannerTest, CameraScannerTest) starts on its manufacturer; Symbol is Zebra's other name.
        assertTrue(on("SYMBOL") is ZebraScanner)

        // The scanner is kept for the process until the Keyence setting changes.
        val keyence = on("KEYENCE")
        assertSame(keyence, on("Honeywell", reset = false))
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_force_zebra_on_keyence", true).commit()
        assertTrue(on("KEYENCE", reset = false) is ZebraScanner)
    }
}
