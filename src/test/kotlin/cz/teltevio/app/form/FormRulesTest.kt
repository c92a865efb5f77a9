package cz.teltevio.app.form

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cz.teltevio.app.DynamicFormActivity
import cz.teltevio.app.R
import cz.teltevio.app.StandInTest
import cz.teltevio.app.UserMessageBottomSheet.MessageType
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.start.Screen
import cz.teltevio.webservices.di.NetworkModule
import cz.teltevio.webservices.di.SoapTimeoutSettings
import cz.teltevio.webservices.di.TimeoutSettings
import cz.teltevio.webservices.helios.data.HeliosDataRepository
import cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository
import cz.teltevio.webservices.helios.servicegate.HeliosServiceGateRepository
import cz.teltevio.webservices.network.ApiClient
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import javax.inject.Provider

/**
 * The rules the form screen rests on: the parser's defaults, how a RUNRESULT is read into form,
 * CID, messages and errors, and the re-login on an expired session. The answers are the Helios
 * stand-in's: its function 23162 (stubs/helios/forms/faults.xml) has a button for each kind of
 * answer a server in trouble gives.
 */
@RunWith(AndroidJUnit4::class)
class FormRulesTest : StandInTest() {
    private val api = ApiClient(OkHttpClient(), Provider { TimeoutSettings(5, 5, 5) }, Provider { SoapTimeoutSettings(5, 5) }, NetworkModule.provideXmlMapper())
    private val profile by lazy {
        ConnectionProfile(name = "S", url = standIn.baseUrl, username = "jnovak", password = "heslo", profile = "default", language = "cz", functionId = 23162)
    }

    private fun logIn() = runBlocking { HeliosLoginRepository(api).login(standIn.baseUrl, "jnovak", "heslo", "default", "cz") }

    @Test
    fun parserDefaults() {
        val form = FormParser().parse(
            """<?xml version="1.0" encoding="utf-8"?>
            <WmsForm Title="T">
              <Inputs ID="in"><InputBox ID="a" LabelPosition="Up" Ratio="70"/><Input ID="b"/></Inputs>
              <GroupPanel ID="gp"><CheckBox ID="c"/></GroupPanel>
              <GroupPanel ID="gr" LabelPosition="Right"/>
              <ListBox ID="l"><Item Value="1"/></ListBox>
              <Browse ID="w"><Columns><Col Caption="A"/></Columns><DataRows><DR><DC/></DR></DataRows></Browse>
              <TabControl ID="t"><Tab ID="t1" Label="A"><Label ID="lost"/></Tab><Panel ID="p"/></TabControl>
              <Separator ID="s" Dock="fill"><Label ID="y"/></Separator>
            </WmsForm>"""
        ) as Form
        val (inputs, group, right, list, browse, tabs, other) = form.children
        assertTrue(form.triggerCodeScanned)
        // Inputs: labels Left/50, which its boxes take over their own; InputBox reports changes, Input does not
        inputs as GroupPanel
        assertEquals(PositionType.Left to 50, inputs.labelPosition to inputs.ratio)
        val (a, b) = inputs.children.map { it as InputBox }
        assertEquals(PositionType.Left to 50, a.labelPosition to a.ratio)
        assertTrue(a.triggerChange)
        assertFalse(b.triggerChange)
        // GroupPanel: no labels beside the boxes (None/100); Right gets 50
        group as GroupPanel
        assertEquals(PositionType.None to 100, group.labelPosition to group.ratio)
        assertEquals(PositionType.None, (group.children[0] as CheckBox).labelPosition)
        assertEquals(50, (right as GroupPanel).ratio)
        list as ListBox
        assertEquals(listOf(PositionType.Left, true, ""), listOf(list.labelPosition, list.triggerChange, list.items[0].text))
        browse as Browse
        assertEquals(listOf(1, true, true, false, ""), listOf(browse.filterColumn, browse.enableSorting, browse.selectFirstRow, browse.multiSelect, browse.rows[0].values[0]))
        // Tabs are listed apart from the pages; what sits inside a Tab is not read
        tabs as TabControl
        assertEquals(listOf("t1"), tabs.tabs.map { it.id })
        assertEquals(listOf("p"), tabs.children.map { it.id })
        // An unknown tag keeps its name and children; a Dock spelt otherwise is Top
        other as GenericControl
        assertEquals(listOf("Separator", DockType.Top, "y"), listOf(other.typeName, other.dock, other.children[0].id))
    }

    @Test
    fun runResultIsReadIntoFormCidMessagesAndErrors() {
        val service = DynamicFormService(HeliosServiceGateRepository(api), HeliosLoginRepository(api), HeliosDataRepository(api))
        val token = logIn()
        val first = runBlocking { service.runFunction(23162, 0, profile, token, standIn.baseUrl) }
        assertEquals(listOf(true, 1, null), listOf(first.success, first.cid, first.messageType))
        assertTrue(first.formXml!!.contains("Title=\"Poruchy\""))
        fun press(button: String) = runBlocking { service.executeEvent(23162, 1, "button_clicked", button, emptyMap(), profile, token, standIn.baseUrl) }

        // A FAIL that brings a form still shows it, with the DETAIL message and its escaped text
        val fail = press("btnFail")
        assertEquals(listOf(true, MessageType.ERROR, "<b>Uzávěrka: zamítnuto</b>", "<b>Technický detail:</b><br/>Tlačítko &lt;btnFail&gt;<br/>CID=1"),
            listOf(fail.success, fail.messageType, fail.errorMessage, fail.detailMessage))
        val critical = press("btnCritical")
        assertEquals(false to DynamicFormService.ErrorType.CRITICAL, critical.success to critical.errorType)
        val error = press("btnError")
        assertEquals(listOf(false, DynamicFormService.ErrorType.UNKNOWN, "<b>Tisk nedostupný</b>"), listOf(error.success, error.errorType, error.errorMessage))
        // An error entry outweighs a warning; without a headline the log gets one; only application entries count
        val log = press("btnLog")
        assertEquals(MessageType.ERROR, log.messageType)
        assertEquals("<b>Záznamy z auditlogu</b><br/><br/><tt><font color='#1976D2'><b>[W]</b></font> Přecenění: upozornění<br/>" +
            "<font color='#D32F2F'><b>[E]</b></font> Přecenění: chyba</tt>", log.errorMessage)
        // An unknown session logs in once, at the redirect target; when the server still refuses, that answer is the result
        val refused = press("btnExpired")
        assertEquals(false to "<b>Relace neexistuje</b>", refused.success to refused.errorMessage)
        assertEquals(standIn.baseUrl + "app/", refused.newBaseUrl)
        assertEquals("jnovak", standIn.sessionUser(refused.newSessionToken!!))
    }

    @Test
    fun answerWithoutCidKeepsTheFormInstanceWithoutFormIsAnError() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), DynamicFormActivity::class.java)
            .putExtra("EXTRA_SESSION_TOKEN", logIn()).putExtra("EXTRA_BASE_URL", standIn.baseUrl).putExtra("EXTRA_PROFILE", profile)
        ActivityScenario.launch<DynamicFormActivity>(intent).use { scenario ->
            scenario.onActivity { a ->
                fun press(button: String) = a.window.decorView.findViewWithTag<View>(button).performClick()
                fun loading() = a.findViewById<ViewGroup>(R.id.content_dynamic_form).getChildAt(1).visibility == View.VISIBLE
                assertTrue(Screen.waitFor { a.window.decorView.findViewWithTag<View>("btnBare") != null })
                press("btnBare")
                assertTrue(Screen.waitFor { !loading() })
                press("btnEmpty")
                assertTrue(Screen.waitFor { Screen.dialogs().isNotEmpty() })
                assertEquals("Server nevrátil definici formuláře.", Screen.dialogs().last().findViewById<TextView>(R.id.textDetailedMessage).text.toString())
                Screen.dialogs().last().findViewById<View>(R.id.buttonClose).performClick()
                assertTrue(Screen.waitFor { Screen.dialogs().isEmpty() })
                // Back closes the instance the form came with: the answer without a CID kept it
                a.onBackPressedDispatcher.onBackPressed()
                assertTrue(Screen.waitFor { a.isFinishing })
                assertEquals(0, standIn.openForms)
            }
        }
    }

    private companion object {
        operator fun <T> List<T>.component6() = this[5]
        operator fun <T> List<T>.component7() = this[6]
    }
}
