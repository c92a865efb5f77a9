// Stand-in for the Helios ServiceGate server used by the start command and the tests.
package cz.teltevio.stubs.helios

import cz.teltevio.stubs.helios.HeliosStandIn.Companion.children
import cz.teltevio.stubs.helios.HeliosStandIn.Companion.esc
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.StringWriter
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/**
 * Answers ProcessXml RUNs with the forms in `forms/`: a first RUN (CID 0) opens the function's first
 * form under a new CID, every event RUN takes the sent FormValues into that form instance, acts on
 * the event and answers with the whole form again plus audit-log messages.
 */
internal class FormEngine(private val data: Properties) {

    /** One open form: which file it shows and, per control ID, the attributes that differ from the file. */
    private class Instance(val user: String, val profile: String, var form: String) {
        val attrs = HashMap<String, MutableMap<String, String>>()
        var focus: String? = null
    }

    private class Message(val severity: String, val text: String, val level: String = "application")

    private val instances = ConcurrentHashMap<Int, Instance>()
    private val nextCid = AtomicInteger()

    /** How many form instances are open: a first RUN opens one, form_closed ends it. */
    val openForms: Int get() = instances.size

    /** Returns the RUNRESULT for a RUN sent by [user] of a live session. */
    fun run(user: String, profile: String, inputXml: String): String {
        val run = parse(inputXml).documentElement
        val stores = run.getElementsByTagName("Datastore").let { list ->
            (0 until list.length).map { list.item(it) as Element }
                .associate { it.getAttribute("TableName") to it.getElementsByTagName("DataRow") }
        }
        val params = stores["InputParams"]?.let { rowValues(it.item(0) as Element) } ?: emptyMap()
        fun param(name: String) = params.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
        val formValues = stores["FormValues"]?.let { rows ->
            (0 until rows.length).map { rowValues(rows.item(it) as Element) }.associate { it["object_id"] to (it["text"] ?: "") }
        } ?: emptyMap()

        val functionId = run.getAttribute("FUNCTIONID")
        val firstForm = data.getProperty("function.$functionId")
            ?: return fail("APPLICATION", "Neznámá funkce $functionId", "FUNCTIONID=$functionId")
        val cid = param("cid")?.toIntOrNull() ?: 0
        val eventType = param("event_type")
        if (eventType == "form_closed") {
            instances.remove(cid)
            return success(0, null, emptyList())
        }
        if (cid == 0) {
            val newCid = nextCid.incrementAndGet()
            val instance = Instance(user, profile, firstForm)
            instances[newCid] = instance
            return synchronized(instance) { success(newCid, render(instance), emptyList()) }
        }
        val instance = instances[cid] ?: return fail("APPLICATION", "Formulář $cid neexistuje", "CID=$cid")
        if (eventType == null) return synchronized(instance) { success(cid, render(instance), emptyList()) }
        return synchronized(instance) {
            val controls = controls(load(instance))
            formValues.forEach { (id, text) -> if (id != null) controls[id]?.let { valueAttr(it) }?.let { set(instance, id, it, text) } }
            param("focused_object_id")?.takeIf { controls[it]?.let(::valueAttr) != null }?.let { instance.focus = it }
            val messages = mutableListOf<Message>()
            val objectId = param("event_object_id") ?: ""
            controls[objectId]?.takeIf { eventType == "button_clicked" && it.hasAttribute("Answer") }
                ?.let { return answer(instance, cid, it) }
            when (eventType) {
                "code_scanned" -> scanned(instance, controls, param("code_value") ?: "", messages)
                "button_clicked" -> controls[objectId]?.takeIf { it.tagName == "Button" }
                    ?.let { press(instance, it, controls, messages) }
                    ?: echo(eventType, objectId, params, controls, messages)
                "hotkey_pressed" -> hotkey(instance, param("hotkey") ?: "", params, controls, messages)
                "tab_changed" -> tabChanged(instance, objectId, controls)
                "rb_pin_changed" -> controls[objectId]?.let { set(instance, objectId, "Pinned", (!pinned(instance, it)).toString()) }
                "input_changed", "checkbox_changed", "listbox_changed", "rb_changed" ->
                    controls[objectId]?.let { check(instance, it, false) }?.let { messages += Message("warning", it) }
                else -> echo(eventType, objectId, params, controls, messages)
            }
            success(cid, render(instance), messages)
        }
    }

    /**
     * A Button's Answer attribute (stand-in only, see forms/faults.xml) answers its click as a server
     * in trouble does: fail (a FAIL that still brings the form), critical (a CRITICAL ERROR), error
     * (an "ERROR:" result), log (success with error entries), expired (the session unknown), bare
     * (the form without its CID), empty (the CID without a form).
     */
    private fun answer(instance: Instance, cid: Int, button: Element): String {
        val label = label(button)
        return when (button.getAttribute("Answer")) {
            "fail" -> fail("APPLICATION", "$label: zamítnuto", "Tlačítko <${button.getAttribute("ID")}>\nCID=$cid", outputs(cid, render(instance)))
            "critical" -> fail("APPLICATION", "CRITICAL ERROR: $label", "CID=$cid")
            "error" -> "ERROR: $label nedostupný"
            "log" -> success(cid, render(instance), listOf(Message("warning", "$label: upozornění"),
                Message("error", "$label: chyba"), Message("error", "$label: systémový záznam", "system")))
            "expired" -> sessionExpired()
            "bare" -> success(null, render(instance), emptyList())
            else -> success(cid, null, emptyList())
        }
    }

    /** The code goes into the field the user stands in (else the form's focus); focus moves on when it is accepted. */
    private fun scanned(instance: Instance, controls: Map<String?, Element>, code: String, messages: MutableList<Message>) {
        // The first element is the form itself, whose FocusedObject holds until the user moves.
        val focus = instance.focus ?: controls.values.first().getAttribute("FocusedObject")
        val target = controls[focus]?.takeIf { valueAttr(it) != null }
            ?: return run { messages += Message("warning", "Kód $code není kam vložit") }
        val id = target.getAttribute("ID")
        set(instance, id, valueAttr(target)!!, code)
        val problem = check(instance, target, false)
        if (problem != null) {
            messages += Message("warning", problem)
            return
        }
        val fields = controls.values.filter { valueAttr(it) != null && it.getAttribute("Enabled") != "false" && it.getAttribute("ReadOnly") != "true" }
        fields.getOrNull(fields.indexOf(target) + 1)?.let { instance.focus = it.getAttribute("ID") }
    }

    /** A Button opens its form, or else saves the form: every value checked, then cleared except pinned ones. */
    private fun press(instance: Instance, button: Element, controls: Map<String?, Element>, messages: MutableList<Message>) {
        val opens = button.getAttribute("Opens")
        if (opens.isNotEmpty()) {
            instance.form = opens
            instance.attrs.clear()
            instance.focus = null
            return
        }
        val fields = controls.values.filter { valueAttr(it) != null }
        val problems = fields.mapNotNull { check(instance, it, true) }
        if (problems.isNotEmpty()) {
            problems.forEach { messages += Message("warning", it) }
            return
        }
        val saved = fields.mapNotNull { field ->
            value(instance, field).takeIf { it.isNotEmpty() }?.let { "${label(field)}=$it" }
        }
        messages += Message("info", "WMSINFO: Uloženo: ${saved.joinToString(", ")}")
        fields.filter { !pinned(instance, it) }.forEach { instance.attrs.remove(it.getAttribute("ID")) }
        instance.focus = null
    }

    /** "ALL" lists the form's hotkeys; another key presses the Button that has it. */
    private fun hotkey(instance: Instance, key: String, params: Map<String, String>, controls: Map<String?, Element>, messages: MutableList<Message>) {
        val buttons = controls.values.filter { it.tagName == "Button" && it.getAttribute("Hotkey").isNotEmpty() }
        if (key == "ALL") {
            buttons.forEach { messages += Message("info", "WMSINFO: ${it.getAttribute("Hotkey")} = ${label(it)}") }
            if (buttons.isEmpty()) messages += Message("info", "WMSINFO: Formulář nemá klávesové zkratky")
            return
        }
        val button = buttons.firstOrNull { it.getAttribute("Hotkey") == key }
        when {
            button != null -> press(instance, button, controls, messages)
            params.containsKey("row_value") -> echo("hotkey_pressed", key, params, controls, messages)
            else -> messages += Message("warning", "Klávesa $key nemá funkci")
        }
    }

    /** The client sends the tab index; a Tab ID is taken too. */
    private fun tabChanged(instance: Instance, objectId: String, controls: Map<String?, Element>) {
        val tab = controls[objectId]?.takeIf { it.tagName == "Tab" }
        val tabControl = (tab?.parentNode as? Element) ?: controls.values.firstOrNull { it.tagName == "TabControl" } ?: return
        val index = tab?.let { children(tabControl).filter { it.tagName == "Tab" }.indexOf(it) } ?: objectId.toIntOrNull() ?: return
        set(instance, tabControl.getAttribute("ID"), "SelectedIndex", index.toString())
    }

    /**
     * Any other event (browse rows and buttons, whose names the client chooses) is answered with what
     * it carried: the extra parameters, and the rows of the form's Browse whose first cell they name.
     */
    private fun echo(eventType: String, objectId: String, params: Map<String, String>, controls: Map<String?, Element>, messages: MutableList<Message>) {
        val standard = setOf("event_type", "event_object_id", "cid", "attempts", "focused_object_id", "hotkey")
        val extra = params.filterKeys { it !in standard }
        val tokens = extra.values.flatMap { it.split(Regex("[,;|\\s]+")) }.toSet()
        val rows = controls.values.filter { it.tagName == "DR" }.map { row -> children(row).map { it.textContent } }
            .filter { it.firstOrNull() in tokens }.map { it.getOrElse(1) { _ -> it[0] } }
        val what = extra.entries.joinToString(", ") { "${it.key}=${it.value}" }.ifEmpty { "bez parametrů" }
        messages += Message("info", "WMSINFO: $eventType $objectId: $what" + if (rows.isEmpty()) "" else "; řádky: ${rows.joinToString(", ")}")
    }

    /** Sets Valid from the field's Pattern (and, when saving, Required); returns the warning for a rejected value. */
    private fun check(instance: Instance, field: Element, saving: Boolean): String? {
        val value = value(instance, field)
        val pattern = field.getAttribute("Pattern")
        val problem = when {
            saving && value.isEmpty() && field.getAttribute("Required") == "true" -> "${label(field)}: povinný údaj"
            value.isNotEmpty() && pattern.isNotEmpty() && !Regex(pattern).matches(value) ->
                "${label(field)}: ${field.getAttribute("PatternText").ifEmpty { "neplatná hodnota" }} ($value)"
            else -> null
        }
        if (field.hasAttribute("Pattern") || field.hasAttribute("Required")) {
            set(instance, field.getAttribute("ID"), "Valid", (problem == null).toString())
        }
        return problem
    }

    private fun valueAttr(element: Element): String? = when (element.tagName) {
        "Input", "InputBox", "RichBox" -> "Text"
        "CheckBox" -> "Checked"
        "ListBox" -> "SelectedValue"
        else -> null
    }

    private fun value(instance: Instance, field: Element): String =
        instance.attrs[field.getAttribute("ID")]?.get(valueAttr(field)) ?: field.getAttribute(valueAttr(field))

    private fun pinned(instance: Instance, field: Element): Boolean =
        (instance.attrs[field.getAttribute("ID")]?.get("Pinned") ?: field.getAttribute("Pinned")) == "true"

    private fun label(element: Element) = element.getAttribute("Label").ifEmpty { element.getAttribute("ID") }

    private fun set(instance: Instance, id: String, attr: String, value: String) {
        instance.attrs.getOrPut(id) { HashMap() }[attr] = value
    }

    /** The instance's form file with the session filled in and the instance's attributes applied. */
    private fun render(instance: Instance): String {
        val document = load(instance)
        val root = document.documentElement
        controls(document).forEach { (id, element) -> instance.attrs[id]?.forEach { (k, v) -> element.setAttribute(k, v) } }
        instance.focus?.let { root.setAttribute("FocusedObject", it) }
        val out = StringWriter()
        TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
        }.transform(DOMSource(root), StreamResult(out))
        return out.toString()
    }

    private fun load(instance: Instance): Document {
        val text = FormEngine::class.java.getResourceAsStream("/helios-standin/forms/${instance.form}.xml")!!
            .reader(Charsets.UTF_8).use { it.readText() }
            .replace("{user}", esc(instance.user)).replace("{profile}", esc(instance.profile))
        return parse(text)
    }

    /** Every element of the form by ID, in document order (rows DR are listed too, under a null ID). */
    private fun controls(document: Document): Map<String?, Element> {
        val all = document.getElementsByTagName("*")
        val result = LinkedHashMap<String?, Element>()
        (0 until all.length).map { all.item(it) as Element }.forEachIndexed { i, element ->
            val id = element.getAttribute("ID")
            result[id.ifEmpty { if (element.tagName == "DR") "#row$i" else null }] = element
        }
        return result
    }

    private fun rowValues(row: Element): Map<String, String> = children(row).associate { it.tagName to it.textContent }

    private fun parse(xml: String): Document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream(Charsets.UTF_8))

    companion object {
        /** The answer to a RUN whose session token the server does not know: the client logs in again. */
        fun sessionExpired() = fail("SYSTEM", "Relace neexistuje", "ServerToClientData is null")

        private fun fail(level: String, message: String, text: String, outputs: String = "") =
            "<RUNRESULT STATE=\"FAIL\" errorMessage=\"${esc(message)}\"><DETAIL errorMessage=\"${esc(message)}\" " +
                "LEVEL=\"$level\"><TEXT>${esc(text)}</TEXT></DETAIL>$outputs</RUNRESULT>"

        private fun success(cid: Int?, form: String?, messages: List<Message>): String {
            val log = if (messages.isEmpty()) "" else {
                val state = when {
                    messages.any { it.severity == "error" } -> "successWithError"
                    messages.any { it.severity == "warning" } -> "successWithWarning"
                    else -> "success"
                }
                messages.mapIndexed { i, m ->
                    "<entry id=\"${i + 1}\" severity=\"${m.severity}\" level=\"${m.level}\"><text>${esc(m.text)}</text></entry>"
                }.joinToString("", "<auditlog id=\"1\" state=\"$state\"><entries>", "</entries></auditlog>")
            }
            return "<RUNRESULT STATE=\"SUCCESS\">${outputs(cid, form)}$log</RUNRESULT>"
        }

        private fun outputs(cid: Int?, form: String?): String {
            val row = (cid?.let { "<CID>$it</CID>" } ?: "") + (form?.let { "<form>${esc(it)}</form>" } ?: "")
            return "<OUTPUTPARAMS><Datastore TableName=\"Result\"><DataRows><DataRow>$row</DataRow></DataRows></Datastore></OUTPUTPARAMS>"
        }
    }
}
