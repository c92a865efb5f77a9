package cz.teltevio.app.form

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import cz.teltevio.app.DynamicFormActivity
import cz.teltevio.app.R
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
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.inject.Provider

/**
 * The rules the form screen rests on: the parser's defaults, how a RUNRESULT is read into form,
 * CID, messages and errors, and the re-login on an expired session. The server answers are
 * scripted (a stand-in cannot be made to send every kind).
 */
@RunWith(AndroidJUnit4::class)
class FormRulesTest {

    /** A ServiceGate that answers ProcessXml with the queued RUNRESULTs, LogOn with "T2" and GetInfo with its "moved/" path. */
    private class ScriptedGate(vararg script: String) {
        private val answers = ArrayDeque(script.toList())
        /** Each call as "operation path", and what it sent (unescaped once). */
        val calls = mutableListOf<String>()
        val bodies = mutableListOf<String>()
        private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val url get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

        init {
            server.createContext("/") { exchange ->
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val (operation, result) = when {
                    "ProcessXml" in body -> "ProcessXml" to answers.removeFirst()
                    "GetInfo" in body -> "GetInfo" to url + "moved/"
                    else -> "LogOn" to "T2"
                }
                calls += "$operation ${exchange.requestURI.path}"
                bodies += unescape(body)
                val answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><${operation}Response " +
                    "xmlns=\"http://lcs.cz/webservices/\"><${operation}Result>${escape(result)}</${operation}Result></${operation}Response>" +
                    "</soap:Body></soap:Envelope>").toByteArray()
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            server.start()
        }

        fun stop() = server.stop(0)
    }

    private val gates = mutableListOf<ScriptedGate>()

    @Before
    fun forgetFileProviderRoots() = Screen.forgetFileProviderRoots()

    @After
    fun stopGates() = gates.forEach { it.stop() }

    private fun gate(vararg answers: String) = ScriptedGate(*answers).also { gates += it }

    private fun service(): DynamicFormService {
        val api = ApiClient(OkHttpClient(), Provider { TimeoutSettings(5, 5, 5) }, Provider { SoapTimeoutSettings(5, 5) }, NetworkModule.provideXmlMapper())
        return DynamicFormService(HeliosServiceGateRepository(api), HeliosLoginRepository(api), HeliosDataRepository(api))
    }

    private fun profile(gate: ScriptedGate) =
        ConnectionProfile(name = "S", url = gate.url, username = "jnovak", password = "heslo", profile = "default", language = "cz")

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
        val form = escape("<Form Title=\"A\"/>")
        val gate = gate(
            ok("<cid>7</cid><FORM>$form</FORM>", log("success", entry("info", "application", "WMSINFO: Hotovo"), entry("error", "system", "skryto"))),
            ok("<form>$form</form>", log("successWithWarning", entry("warning", "application", "Pozor"), entry("error", "application", "Chyba"))),
            "<RUNRESULT STATE=\"fail\" errorMessage=\"Nahoře\"><DETAIL errorMessage=\"Dole\" LEVEL=\"APPLICATION\"><TEXT>a&lt;b\nc</TEXT></DETAIL>" +
                "<OUTPUTPARAMS><Datastore TableName=\"R\"><DataRows><DataRow><form>$form</form></DataRow></DataRows></Datastore></OUTPUTPARAMS></RUNRESULT>",
            "<RUNRESULT STATE=\"FAIL\"><DETAIL errorMessage=\"CRITICAL ERROR: Sklad zamčen\" LEVEL=\"APPLICATION\"/></RUNRESULT>",
            ok("<CID>0</CID>", log("successWithError", entry("info", "application", "MOBINFO: Konec"))),
            "ERROR: Server spadl"
        )
        val service = service()
        val results = (1..6).map { runBlocking { service.executeEvent(23161, 7, "button_clicked", "b", emptyMap(), profile(gate), "T1", gate.url) } }

        // CID and form from the first row, whatever the case of their names; only application entries count
        val (info, warning, failWithForm, critical, closing, error) = results
        assertEquals(listOf(true, 7, "<Form Title=\"A\"/>", MessageType.INFO, "<b>Hotovo</b>"),
            listOf(info.success, info.cid, info.formXml, info.messageType, info.errorMessage))
        // An error entry outweighs a warning; without a headline the log gets one
        assertNull(warning.cid)
        assertEquals(MessageType.ERROR, warning.messageType)
        assertEquals("<b>Záznamy z auditlogu</b><br/><br/><tt><font color='#1976D2'><b>[W]</b></font> Pozor<br/>" +
            "<font color='#D32F2F'><b>[E]</b></font> Chyba</tt>", warning.errorMessage)
        // A FAIL that brings a form still shows it, with the DETAIL message and its escaped text
        assertEquals(listOf(true, MessageType.ERROR, "<b>Dole</b>", "<b>Technický detail:</b><br/>a&lt;b<br/>c"),
            listOf(failWithForm.success, failWithForm.messageType, failWithForm.errorMessage, failWithForm.detailMessage))
        assertEquals(false to DynamicFormService.ErrorType.CRITICAL, critical.success to critical.errorType)
        assertEquals(listOf(0, MessageType.ERROR), listOf(closing.cid, closing.messageType))
        assertEquals(listOf(false, DynamicFormService.ErrorType.UNKNOWN, "<b>Server spadl</b>"),
            listOf(error.success, error.errorType, error.errorMessage))
    }

    @Test
    fun expiredSessionLogsInOnceAtTheRedirectTargetAndSendsTheRunAgain() {
        val expired = "<RUNRESULT STATE=\"FAIL\"><DETAIL errorMessage=\"Relace vypršela\" LEVEL=\"SYSTEM\"><TEXT>ServerToClientData IS NULL</TEXT></DETAIL></RUNRESULT>"
        val gate = gate(expired, ok("<CID>3</CID><form>${escape("<Form/>")}</form>"), expired, expired)
        val service = service()

        val renewed = runBlocking { service.runFunction(23161, 0, profile(gate), "T1", gate.url) }
        assertEquals(listOf(true, 3, "T2", gate.url + "moved/"), listOf(renewed.success, renewed.cid, renewed.newSessionToken, renewed.newBaseUrl))
        assertEquals(listOf("ProcessXml /ServiceGate.asmx", "GetInfo /GetInfo.asmx", "LogOn /moved/ServiceGate.asmx", "ProcessXml /moved/ServiceGate.asmx"), gate.calls)
        assertTrue(gate.bodies[2], Regex("username>jnovak<.*password>heslo<").containsMatchIn(gate.bodies[2]))
        assertTrue(gate.bodies[3].contains("sessionToken>T2<"))
        assertEquals(gate.bodies[0].substringAfter("<RUN"), gate.bodies[3].substringAfter("<RUN"))

        // Only once: when the new session is refused too, that answer is the result
        val refused = runBlocking { service.executeEvent(23161, 3, "button_clicked", "b", emptyMap(), profile(gate), "T1", gate.url) }
        assertEquals(false to "<b>Relace vypršela</b>", refused.success to refused.errorMessage)
        assertEquals(2, gate.calls.count { it.startsWith("LogOn") })
    }

    @Test
    fun answerWithoutCidKeepsTheFormInstanceWithoutFormIsAnErrorAndCidZeroCloses() {
        val form = { title: String -> "<form>${escape("<Form Title=\"$title\"><Button ID=\"b\" Label=\"B\"/></Form>")}</form>" }
        val gate = gate(ok("<CID>5</CID>" + form("A")), ok(form("B")), ok(""), ok("<CID>0</CID>"))
        val intent = Intent(ApplicationProvider.getApplicationContext(), DynamicFormActivity::class.java)
            .putExtra("EXTRA_SESSION_TOKEN", "T1").putExtra("EXTRA_BASE_URL", gate.url).putExtra("EXTRA_PROFILE", profile(gate))
        ActivityScenario.launch<DynamicFormActivity>(intent).use { scenario ->
            scenario.onActivity { a ->
                fun title() = a.findViewById<TextView>(R.id.toolbar_title_text).text.toString()
                fun press() = a.window.decorView.findViewWithTag<View>("b").performClick()
                assertTrue(Screen.waitFor { title() == "A" })
                press()
                assertTrue(Screen.waitFor { title() == "B" })
                press()
                assertTrue(Screen.waitFor { Screen.dialogs().isNotEmpty() })
                assertEquals("Server nevrátil definici formuláře.", Screen.dialogs().last().findViewById<TextView>(R.id.textDetailedMessage).text.toString())
                assertTrue(gate.bodies[2].contains("<cid>5</cid>"))
                Screen.dialogs().last().findViewById<View>(R.id.buttonClose).performClick()
                assertTrue(Screen.waitFor { Screen.dialogs().isEmpty() })
                press()
                assertTrue(Screen.waitFor { a.isFinishing })
            }
        }
    }

    private companion object {
        fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        fun unescape(text: String) = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")

        fun ok(row: String, log: String = "") =
            "<RUNRESULT STATE=\"SUCCESS\"><OUTPUTPARAMS><Datastore TableName=\"R\"><DataRows><DataRow>$row</DataRow></DataRows>" +
                "</Datastore></OUTPUTPARAMS>$log</RUNRESULT>"

        fun log(state: String, vararg entries: String) = "<auditlog id=\"1\" state=\"$state\"><entries>${entries.joinToString("")}</entries></auditlog>"

        fun entry(severity: String, level: String, text: String) =
            "<entry id=\"1\" severity=\"$severity\" level=\"$level\"><text>$text</text></entry>"

        operator fun <T> List<T>.component6() = this[5]
        operator fun <T> List<T>.component7() = this[6]
    }
}
