/*
 * Turns fast bursts of key-down events into scan results. The activity passes each KeyEvent to
 * onKeyEvent, which appends each printable character to buffer and empties the buffer first when
 * the previous key came more than 250 ms earlier. An Enter or Tab on a non-empty buffer posts
 * completeScan to the main-looper handler 60 ms later, and every later key-down cancels that post,
 * so completion runs only after the keys stop. completeScan strips trailing terminators, empties
 * the buffer and dispatches payloads of at least two characters. release cancels any pending
 * completion and empties the buffer before delegating to BaseScanner.
 */
package cz.teltevio.barcodescanner.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent

/**
 * Captures data from a hardware keyboard wedge using [KeyEvent]s.
 * Listens for rapid keystroke sequences ending with Enter or Tab.
 */
class KeyboardWedgeScanner : BaseScanner() {

    companion object {
        private const val TAG = "KeyboardWedgeScanner"

        /** Maximum time allowed between individual characters in the same scan burst. */
        private const val MAX_KEY_INTERVAL_MS = 250L

        /** Time window for treating the terminator as part of this burst. */
        private const val TERMINATOR_DEBOUNCE_MS = 60L

        /** Minimum length of a barcode sequence to emit. */
        private const val MIN_BARCODE_LENGTH = 2
    }

    private val buffer = StringBuilder()
    /**
     * Set from event.eventTime and compared only while the buffer holds characters.
     */
    private var lastKeyTime = 0L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * At most one completion is pending; null means none is.
     */
    private var completionRunnable: Runnable? = null

    override fun enablePlugin() {
        // Nothing to enable natively
    }

    override fun init(context: Context, config: ScannerConfig) {
        super.init(context, config)
        Log.d(TAG, "Initialized KeyboardWedgeScanner")
        // Enabled by default as it listens to KeyEvents
        enable()
    }

    override fun startScan() {
        // No-op for hardware keyboard wedge devices
        Log.d(TAG, "startScan() called on KeyboardWedgeScanner (no-op for hardware keyboard wedge).")
    }

    override fun stopScan() {
        // No-op for hardware keyboard wedge devices
        Log.d(TAG, "stopScan() called on KeyboardWedgeScanner.")
    }

    override fun release(isChangingConfigurations: Boolean) {
        cancelPendingCompletion()
        buffer.setLength(0)
        super.release(isChangingConfigurations)
    }

    /**
     * Process a key event from the activity.
     * @return true if the event was consumed as part of a barcode scan, false otherwise.
     */
    fun onKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN is handled, so key-up events return false and never touch the buffer or
        // the timer.
        if (!isEnabled()) return false
        if (event.action != KeyEvent.ACTION_DOWN) return false

        val now = event.eventTime
        // Cancelling on every key lets a key that arrives inside the 60 ms window join the burst.
        // For example, Enter at t=100 schedules completion for t=160, and a key at t=130 cancels
        // it and is appended after the '\n'.
        cancelPendingCompletion()

        // Keys at t=0 and t=300 give an interval of 300, which is over 250, so the first character
        // is dropped and the second starts a new burst. An interval of exactly 250 keeps the
        // buffer.
        if (buffer.isNotEmpty()) {
            val interval = now - lastKeyTime
            if (interval > MAX_KEY_INTERVAL_MS) {
                Log.d(TAG, "Keystroke interval too slow (${interval}ms). Clearing buffer.")
                buffer.setLength(0)
            }
        }
        lastKeyTime = now

        when (event.keyCode) {
            // Enter on an empty buffer falls through to return false, so a lone Enter is not
            // consumed.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (buffer.isNotEmpty()) {
                    buffer.append('\n')
                    scheduleCompletion()
                    return true
                }
            }
            KeyEvent.KEYCODE_TAB -> {
                if (buffer.isNotEmpty()) {
                    buffer.append('\t')
                    scheduleCompletion()
                    return true
                }
            }
            else -> {
                // Characters are buffered but not consumed; only a terminator that follows
                // buffered characters returns true.
                val char = getCharFromKeyEvent(event)
                if (char != null) {
                    buffer.append(char)
                    return false
                }
            }
        }
        // Keys with no character, such as Shift, reach here after they have already reset
        // lastKeyTime and cancelled any pending completion.
        return false
    }

    private fun cancelPendingCompletion() {
        completionRunnable?.let { handler.removeCallbacks(it) }
        completionRunnable = null
    }

    private fun scheduleCompletion() {
        completionRunnable = Runnable { completeScan() }
        // The previous runnable was already removed by cancelPendingCompletion in onKeyEvent, so
        // reassigning the field leaves no stray post.
        handler.postDelayed(completionRunnable!!, TERMINATOR_DEBOUNCE_MS)
    }

    private fun completeScan() {
        // All trailing '\r', '\n' and '\t' are removed but inner ones stay: "A\nB\n\t" becomes
        // "A\nB".
        val payload = buffer.toString().trimEnd { it == '\r' || it == '\n' || it == '\t' }
        buffer.setLength(0)

        // "7\n" trims to length 1 and is discarded, though the buffer is still emptied. Keystrokes
        // carry no symbology, so the type is always BCT_NOT_SUPPORTED.
        if (payload.length >= MIN_BARCODE_LENGTH) {
            Log.d(TAG, "Completed keyboard wedge scan (length=${payload.length}): $payload")
            dispatchScan(
                ScanResult.create(
                    payload,
                    BarcodeType.BCT_NOT_SUPPORTED,
                    "KEYBOARD_WEDGE"
                )
            )
        }
    }

    /**
     * Tries the key's character with its current modifiers first, then without them, and only then
     * the fixed keycode table below.
     */
    private fun getCharFromKeyEvent(event: KeyEvent): Char? {
        val metaState = event.metaState
        val unicodeChar = event.getUnicodeChar(metaState)
        if (unicodeChar != 0) return unicodeChar.toChar()

        // Fallback without the meta state
        val fallbackUnicode = event.unicodeChar
        if (fallbackUnicode != 0) return fallbackUnicode.toChar()

        // Digit and letter ranges rely on consecutive keycodes, so KEYCODE_A + 2 gives 'c'. The
        // shifted symbols follow the US keyboard layout, for example Shift+2 gives '@'.
        val isShiftPressed = event.isShiftPressed
        return when (event.keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                val base = ('0'.code + (event.keyCode - KeyEvent.KEYCODE_0)).toChar()
                if (isShiftPressed) {
                    when (base) {
                        '0' -> ')'
                        '1' -> '!'
                        '2' -> '@'
                        '3' -> '#'
                        '4' -> '$'
                        '5' -> '%'
                        '6' -> '^'
                        '7' -> '&'
                        '8' -> '*'
                        '9' -> '('
                        else -> base
                    }
                } else base
            }
            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                val base = ('a'.code + (event.keyCode - KeyEvent.KEYCODE_A)).toChar()
                if (isShiftPressed) base.uppercaseChar() else base
            }
            KeyEvent.KEYCODE_SPACE -> ' '
            KeyEvent.KEYCODE_MINUS -> if (isShiftPressed) '_' else '-'
            KeyEvent.KEYCODE_EQUALS -> if (isShiftPressed) '+' else '='
            KeyEvent.KEYCODE_LEFT_BRACKET -> if (isShiftPressed) '{' else '['
            KeyEvent.KEYCODE_RIGHT_BRACKET -> if (isShiftPressed) '}' else ']'
            KeyEvent.KEYCODE_BACKSLASH -> if (isShiftPressed) '|' else '\\'
            KeyEvent.KEYCODE_SEMICOLON -> if (isShiftPressed) ':' else ';'
            KeyEvent.KEYCODE_APOSTROPHE -> if (isShiftPressed) '"' else '\''
            KeyEvent.KEYCODE_COMMA -> if (isShiftPressed) '<' else ','
            KeyEvent.KEYCODE_PERIOD -> if (isShiftPressed) '>' else '.'
            KeyEvent.KEYCODE_SLASH -> if (isShiftPressed) '?' else '/'
            KeyEvent.KEYCODE_GRAVE -> if (isShiftPressed) '~' else '`'
            KeyEvent.KEYCODE_ESCAPE -> '\u001B'
            else -> null
        }
    }
}
