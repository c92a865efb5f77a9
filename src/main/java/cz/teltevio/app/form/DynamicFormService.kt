/*
 * Sends Helios service-gate function runs for a dynamic form and turns each reply into a
 * FormResult that the UI can show. There are two kinds of request: the first run of a function,
 * and form events. runFunction and executeEvent each build a RunRequest with their own builder,
 * then pass it to executeRequest. executeRequest serializes the request, sends it on the IO
 * dispatcher and deserializes the reply. If the server no longer recognizes the session, it logs
 * in again once, then hands the reply to processResponse. The service keeps no session state of
 * its own. The caller passes in the token and base URL, and gets back new values in the FormResult
 * when they changed.
 */
package cz.teltevio.app.form

import cz.teltevio.app.UserMessageBottomSheet
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.webservices.helios.data.ColumnDefinition
import cz.teltevio.webservices.helios.data.ColumnsWrapper
import cz.teltevio.webservices.helios.data.DataRow
import cz.teltevio.webservices.helios.data.DataRows
import cz.teltevio.webservices.helios.data.Datastore
import cz.teltevio.webservices.helios.data.DatastoreDefinition
import cz.teltevio.webservices.helios.data.HeliosDataRepository
import cz.teltevio.webservices.helios.servicegate.DatastoresWrapper
import cz.teltevio.webservices.helios.servicegate.HeliosLoginRepository
import cz.teltevio.webservices.helios.servicegate.HeliosServiceGateRepository
import cz.teltevio.webservices.helios.servicegate.RunRequest
import cz.teltevio.webservices.helios.servicegate.RunResponse
import cz.teltevio.webservices.helios.servicegate.UserData

import java.io.PrintWriter
import java.io.StringWriter
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds only the three repositories. The session, URL and retry count live in local variables of
 * executeRequest, so separate calls share no mutable state.
 */
@Singleton
class DynamicFormService @Inject constructor(
    private val serviceGateRepository: HeliosServiceGateRepository,
    private val heliosLoginRepository: HeliosLoginRepository,
    private val heliosDataRepository: HeliosDataRepository
) {

    /**
     * TIMEOUT and UNKNOWN are set only by the exception handler in executeRequest. CRITICAL is set
     * only by processResponse, for an application-level FAIL whose detail message starts with
     * "CRITICAL ERROR:".
     */
    enum class ErrorType {
        NONE, TIMEOUT, CRITICAL, UNKNOWN
    }

    /**
     * errorMessage and detailMessage carry HTML fragments. newSessionToken and newBaseUrl are
     * non-null only when a re-login replaced the values the caller passed in, so the caller must
     * store them whenever they are present.
     */
    data class FormResult(
        val success: Boolean,
        val cid: Int? = null,
        val formXml: String? = null,
        val errorMessage: String? = null,
        val detailMessage: String? = null,
        val newSessionToken: String? = null,
        val newBaseUrl: String? = null,
        val messageType: UserMessageBottomSheet.MessageType? = null,
        val errorType: ErrorType = ErrorType.NONE
    )

    /**
     * Parsuje RunResponse a převede ho na strukturovaný FormResult.
     */
    private fun processResponse(
        response: RunResponse,
        currentSession: String,
        initialSession: String,
        currentUrl: String,
        initialUrl: String
    ): FormResult {
        /**
         * The state is upper-cased before it is compared. The audit log state below is compared
         * case-sensitively against "successWithWarning" and "successWithError".
         */
        val state = response.state?.uppercase()
        val auditLogState = response.auditLog?.state

        // Extrakce dat výsledku
        var resultCid: Int? = null
        var formXml: String? = null

        /**
         * Only the first row of the first output datastore is read. The CID and form columns are
         * found ignoring case, and a CID that is missing or not numeric ends up as null.
         */
        val dataStore = response.outputParams?.datastores?.firstOrNull()
        val returnRow = dataStore?.rows?.firstOrNull()
        if (returnRow != null) {
            val cidKey = returnRow.getValues().keys.find { it.equals("CID", ignoreCase = true) }
            resultCid = cidKey?.let { returnRow.getValues()[it] }?.toIntOrNull()

            val formKey = returnRow.getValues().keys.find { it.equals("form", ignoreCase = true) }
            formXml = formKey?.let { returnRow.getValues()[it] }
        }

        // ZPRACOVÁNÍ AUDITLOGU
        val auditEntries = response.auditLog?.entries?.entries

        var logContent: String? = null
        var logSeverity: UserMessageBottomSheet.MessageType? = null
        val infoMessages = mutableListOf<String>()

        if (!auditEntries.isNullOrEmpty()) {
            val logBuilder = StringBuilder()
            var hasError = false
            var hasWarning = false
            var hasInfo = false

            // Only entries whose level is "application" contribute. Any other level is skipped
            // without a trace.
            for (entry in auditEntries) {
                if (entry.level?.equals("application", ignoreCase = true) == true) {
                    var text = entry.text ?: ""
                    val severity = entry.severity?.lowercase()

                    val prefix: String
                    val color: String

                    // AUTOMATICKÁ DETEKCE PLUGIN LOGŮ (WMSINFO / MOBINFO)
                    if (text.startsWith("WMSINFO:", ignoreCase = true) || text.startsWith("MOBINFO:", ignoreCase = true)) {
                        prefix = "[I]"
                        color = AppTheme.Colors.COLOR_SUCCESS_HEX // Zelená
                        hasInfo = true
                        // Odstraníme předponu, ale ukládáme si zprávu pro bublinu
                        text = text.replace(Regex("^(WMSINFO:|MOBINFO:)\\s*", RegexOption.IGNORE_CASE), "")
                        infoMessages.add(text)
                    } else {
                        when (severity) {
                            "error" -> {
                                prefix = "[E]"
                                color = AppTheme.Colors.COLOR_ERROR_HEX // Červená
                                hasError = true
                            }
                            "warning" -> {
                                prefix = "[W]"
                                color = "#1976D2" // Modrá
                                hasWarning = true
                            }
                            else -> continue // Info a jiné levely z auditlogu zahazujeme
                        }
                    }

                    logBuilder.append("<font color='$color'><b>$prefix</b></font> $text<br/>")
                }
            }

            if (logBuilder.isNotEmpty()) {
                var content = logBuilder.toString()
                // Removes the final five characters, which are the trailing line break added after
                // the last entry.
                if (content.endsWith("<br/>")) content = content.substring(0, content.length - 5)
                logContent = "<tt>$content</tt>"

                // Error wins over warning, and warning over info. hasInfo can be true
                // alongside errors.
                logSeverity = when {
                    hasError -> UserMessageBottomSheet.MessageType.ERROR
                    hasWarning -> UserMessageBottomSheet.MessageType.WARNING
                    hasInfo -> UserMessageBottomSheet.MessageType.INFO
                    else -> null
                }
            }
        }

        /**
         * True only when the log holds plugin info entries but no error or warning entries.
         */
        val isInfoOnly = logSeverity == UserMessageBottomSheet.MessageType.INFO

        // ZPRACOVÁNÍ STACKTRACE (Technický detail) A CHYBOVÉ HLÁŠKY
        var technicalDetail: String? = null
        var errorMessage: String? = response.detail?.errorMessage ?: response.errorMessage
        var errorType = ErrorType.NONE

        if (state == "FAIL" && response.detail?.level?.equals("APPLICATION", ignoreCase = true) == true) {
            if (response.detail?.errorMessage?.startsWith("CRITICAL ERROR:", ignoreCase = true) == true) {
                errorType = ErrorType.CRITICAL
            }
        }

        /**
         * Example: one "WMSINFO: Uloženo" entry plus one severity-info entry gives a single [I]
         * line and INFO severity. The message becomes "<b>Uloženo</b>", and the log is dropped so
         * the text is not shown twice.
         */
        if (isInfoOnly && infoMessages.isNotEmpty()) {
            errorMessage = "<b>${infoMessages.joinToString("<br/>")}</b>"
            logContent = null
        } else if (errorMessage != null || logContent != null) {
            if (errorMessage != null) {
                errorMessage = "<b>$errorMessage</b>"
            } else {
                errorMessage = "<b>Záznamy z auditlogu</b>"
            }
            logSeverity = logSeverity ?: UserMessageBottomSheet.MessageType.ERROR
        }

        val detailText = response.detail?.text
        /**
         * Only < and > are escaped, and newlines become line breaks, so the stack text displays as
         * text inside the HTML bubble.
         */
        if (!detailText.isNullOrEmpty()) {
            val escapedDetail = detailText
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\n", "<br/>")
            technicalDetail = "<b>Technický detail:</b><br/>$escapedDetail"
        }

        /**
         * A FAIL that still returns form XML counts as success, so the form is shown. The bubble
         * type still falls back to ERROR below, because the state is FAIL.
         */
        val isSuccess = (state == "SUCCESS") || (state == "FAIL" && formXml != null)
        var finalBubbleType = logSeverity

        // POJISTKA PRO STANDARDNÍ HELIOS FAIL (Červená barva, pokud není definována výše)
        if (state == "FAIL" && finalBubbleType == null) {
            finalBubbleType = UserMessageBottomSheet.MessageType.ERROR
        }

        // POJISTKA PRO HELIOS AUDITLOG (successWithWarning)
        if (auditLogState == "successWithWarning" && finalBubbleType == null) {
            finalBubbleType = UserMessageBottomSheet.MessageType.WARNING
        }

        if (auditLogState == "successWithError") {
            finalBubbleType = UserMessageBottomSheet.MessageType.ERROR
        }

        /**
         * By the branches above, logContent is non-null only when errorMessage is also non-null.
         * The log is therefore always shown, after a blank line under the heading.
         */
        val combinedMessage = StringBuilder()
        if (errorMessage != null) {
            combinedMessage.append(errorMessage)
            if (logContent != null) {
                combinedMessage.append("<br/><br/>")
                combinedMessage.append(logContent)
            }
        }

        return FormResult(
            success = isSuccess,
            cid = resultCid,
            formXml = formXml,
            errorMessage = if (combinedMessage.isNotEmpty()) combinedMessage.toString() else null,
            detailMessage = technicalDetail,
            newSessionToken = if (currentSession != initialSession) currentSession else null,
            newBaseUrl = if (currentUrl != initialUrl) currentUrl else null,
            messageType = finalBubbleType,
            errorType = errorType
        )
    }

    /**
     * Builds an event request with two datastores. InputParams is a single row describing the
     * event, and FormValues has one row per form field.
     */
    private fun createEventRequest(
        functionId: Int,
        cid: Int,
        eventType: String,
        objectId: String?,
        formValues: Map<String, String>,
        codeValue: String? = null,
        codeType: String? = null,
        focusedObjectId: String? = null,
        eventParams: Map<String, String> = emptyMap()
    ): RunRequest {

        val paramCols = mutableListOf(
            ColumnDefinition("event_type", "string"),
            ColumnDefinition("event_object_id", "string"),
            ColumnDefinition("cid", "int"),
            ColumnDefinition("attempts", "int")
        )

        // cid is sent as text in a column typed int, and attempts is always "0".
        val paramRow = DataRow().apply {
            addValue("event_type", eventType)
            addValue("event_object_id", objectId)
            addValue("cid", cid.toString())
            addValue("attempts", "0")
        }

        // Each optional value adds its column definition and its row value together, so the column
        // list and the row stay in step. Null values add neither.
        if (codeValue != null) {
            paramCols.add(ColumnDefinition("code_value", "string"))
            paramRow.addValue("code_value", codeValue)
        }
        if (codeType != null) {
            paramCols.add(ColumnDefinition("code_type", "string"))
            paramRow.addValue("code_type", codeType)
        }

        if (focusedObjectId != null) {
            paramCols.add(ColumnDefinition("focused_object_id", "string"))
            paramRow.addValue("focused_object_id", focusedObjectId)
        }

        // Every entry becomes a string column after the fixed ones, in the map's iteration order.
        for ((key, value) in eventParams) {
            paramCols.add(ColumnDefinition(key, "string"))
            paramRow.addValue(key, value)
        }

        // --- InputParams ---
        val inputParamsDs = Datastore(
            tableName = "InputParams",
            definition = DatastoreDefinition(columnsWrapper = ColumnsWrapper(paramCols)),
            dataRows = DataRows(rows = listOf(paramRow))
        )

        // --- FormValues ---
        val formCols = listOf(
            ColumnDefinition("text", "string"),
            ColumnDefinition("object_id", "string")
        )
        // Each map entry yields one row of object_id and text. An empty map still sends a
        // FormValues datastore, just with no rows.
        val formRows = formValues.map { (key, value) ->
            DataRow().apply {
                addValue("object_id", key)
                addValue("text", value)
            }
        }
        val formValuesDs = Datastore(
            tableName = "FormValues",
            definition = DatastoreDefinition(columnsWrapper = ColumnsWrapper(formCols)),
            dataRows = DataRows(rows = formRows)
        )

        val userData = UserData(
            datastores = DatastoresWrapper(datastores = listOf(inputParamsDs, formValuesDs))
        )

        // Both request builders ask for audit log detail at the "warning" level.
        return RunRequest(functionId = functionId, userData = userData, auditlogDetail = "warning")
    }

    /**
     * Builds the first-run request. It always sends CID, and adds login data only when starting
     * fresh.
     */
    private fun createInitialRunRequest(
        functionId: Int,
        cid: Int,
        profile: ConnectionProfile,
        appVersion: String
    ): RunRequest {
        val inputCols = mutableListOf<ColumnDefinition>()
        val inputRow = DataRow()

        inputCols.add(ColumnDefinition("CID", "int"))
        inputRow.addValue("CID", cid.toString())

        // With cid 0, the request sends CID, login and client_version, plus domain when the
        // profile has one. With cid 42, only the CID column is sent.
        if (cid == 0) {
            inputCols.add(ColumnDefinition("login", "string"))
            inputCols.add(ColumnDefinition("client_version", "string"))
            inputRow.addValue("client_version", appVersion)

            if (!profile.domain.isNullOrEmpty()) {
                inputCols.add(ColumnDefinition("domain", "string"))
                inputRow.addValue("login", profile.username)
                inputRow.addValue("domain", profile.domain)
            } else {
                inputRow.addValue("login", profile.username)
            }
        }

        val inputDs = Datastore("InputParams", DatastoreDefinition(ColumnsWrapper(inputCols)), DataRows(listOf(inputRow)))
        val userData = UserData(DatastoresWrapper(listOf(inputDs)))

        return RunRequest(functionId = functionId, userData = userData, auditlogDetail = "warning")
    }

    // Pomocná metoda pro sdílené zpracování odpovědi (včetně obnovy neplatné session)
    private suspend fun executeRequest(
        request: RunRequest,
        initialSessionToken: String,
        initialBaseUrl: String,
        profile: ConnectionProfile
    ): FormResult = withContext(Dispatchers.IO) {
        // These start from the caller's values and change only after a successful re-login.
        // processResponse compares them against the initial values to report the change.
        var currentSession = initialSessionToken
        var currentBaseUrl = initialBaseUrl
        var success = false
        var finalResult: FormResult? = null
        var retryCount = 0

        try {
            // The loop runs at most twice: the original attempt and one retry after a re-login.
            while (!success && retryCount <= 1) {
                val xmlRequest = serviceGateRepository.serializeRequest(request)
                val xmlResponse = serviceGateRepository.processXml(currentBaseUrl, currentSession, xmlRequest)
                val response = serviceGateRepository.deserializeResponse(xmlResponse)

                val state = response.state?.uppercase()
                val detailLevel = response.detail?.level?.uppercase()
                val detailText = response.detail?.text

                // Server přestal session rozpoznávat
                val isInvalidSession = state == "FAIL" && detailLevel == "SYSTEM" &&
                        (detailText?.contains("ServerToClientData is null", ignoreCase = true) == true)

                // An invalid session is recognized only by a SYSTEM-level FAIL whose detail text
                // mentions "ServerToClientData is null". On the second attempt retryCount is 1, so
                // even the same failure goes to processResponse and is shown to the user.
                if (isInvalidSession && retryCount < 1) {
                    // Zkontrolujeme, zda nemáme nový server v databázi
                    val freshInfo = heliosDataRepository.getActiveServer(profile.url)

                    // Pokud je v databázi nový server, použijeme ten. Jinak zkusíme znovu ten co jsme měli.
                    val targetBaseUrl = if (freshInfo.data.isNotEmpty()) freshInfo.data else currentBaseUrl

                    // The login goes to the active server stored for the profile URL when one is
                    // found, otherwise back to the current base URL. A missing username is sent as
                    // an empty string, and the profile and language fall back to "default" and
                    // "cz".
                    val newSession = heliosLoginRepository.login(
                        targetBaseUrl,
                        profile.username ?: "",
                        profile.password,
                        profile.profile ?: "default",
                        profile.language ?: "cz"
                    )
                    // The same request object is serialized again on the next pass, now with the
                    // new token and URL.
                    currentSession = newSession
                    currentBaseUrl = targetBaseUrl
                    retryCount++
                } else {
                    success = true
                    finalResult = processResponse(response, currentSession, initialSessionToken, currentBaseUrl, initialBaseUrl)
                }
            }
        } catch (e: Exception) {
            // Every exception is caught here, including any thrown by the re-login. Only a socket
            // timeout gets its own message and the TIMEOUT type.
            val isTimeout = e is SocketTimeoutException
            val errorType = if (isTimeout) ErrorType.TIMEOUT else ErrorType.UNKNOWN
            val errMsg = if (isTimeout) "Časový limit vypršel. Opakujte akci." else e.message ?: "Neznámá chyba"

            // The full stack trace is returned as plain text in detailMessage, without the HTML
            // escaping used for the server's technical detail.
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            val stackTrace = sw.toString()

            return@withContext FormResult(
                success = false,
                errorMessage = "<b>$errMsg</b>",
                detailMessage = stackTrace,
                messageType = UserMessageBottomSheet.MessageType.ERROR,
                errorType = errorType
            )
        }

        return@withContext finalResult ?: FormResult(
            success = false,
            errorMessage = "<b>Neznámý stav po opakování.</b>",
            messageType = UserMessageBottomSheet.MessageType.ERROR
        )
    }

    suspend fun executeEvent(
        functionId: Int,
        cid: Int,
        eventType: String,
        objectId: String?,
        formValues: Map<String, String>,
        profile: ConnectionProfile,
        initialSessionToken: String,
        initialBaseUrl: String,
        codeValue: String? = null,
        codeType: String? = null,
        focusedObjectId: String? = null,
        eventParams: Map<String, String> = emptyMap()
    ): FormResult {
        // Passes all the event data through unchanged. Session renewal and response handling then
        // happen in executeRequest.
        val request = createEventRequest(
            functionId, cid, eventType, objectId, formValues,
            codeValue, codeType, focusedObjectId, eventParams
        )
        return executeRequest(request, initialSessionToken, initialBaseUrl, profile)
    }

    suspend fun runFunction(
        functionId: Int,
        cid: Int,
        profile: ConnectionProfile,
        initialSessionToken: String,
        initialBaseUrl: String,
        appVersion: String = "unknown"
    ): FormResult {
        // appVersion is used only when cid is 0, where it is sent as client_version.
        val request = createInitialRunRequest(functionId, cid, profile, appVersion)
        return executeRequest(request, initialSessionToken, initialBaseUrl, profile)
    }

    /** Ends the session on the server (LogOff); failures are ignored, as in the repository. */
    suspend fun logout(baseUrl: String, sessionToken: String) = heliosLoginRepository.logout(baseUrl, sessionToken)
}
