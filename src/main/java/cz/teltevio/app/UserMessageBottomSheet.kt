/*
 * Shows a typed message (info, warning or error) in a Material bottom sheet, with optional HTML
 * details, a share action and retry or logout actions passed to the host activity. newInstance
 * packs the inputs into the argument bundle, onCreate reads them back into fields, onCreateDialog
 * builds a dialog whose touch dispatch feeds a fling detector, and onViewCreated styles the views
 * and wires the buttons. Sheet height is handled by toggleDetails, toggleFullscreen,
 * updateBottomSheetState and measureRequiredHeight, which share the two flags and the two pixel
 * limits that onStart sets from the screen height. The host's scanner is suspended shortly after
 * onStart and restored on stop and on dismiss, and actionTaken decides whether dismissing the
 * sheet by itself triggers retry or logout.
 */
package cz.teltevio.app

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import java.io.Serializable
import androidx.core.graphics.ColorUtils

/**
 * Build it through newInstance so the inputs survive fragment recreation; the host activity
 * receives actions only if it implements ActionListener or is a BaseActivity, because every
 * callback goes through a safe cast of activity.
 */
class UserMessageBottomSheet : BottomSheetDialogFragment() {

    /**
     * Fields from here to isCriticalMode are filled from the argument bundle in onCreate, and
     * these initial values remain when no arguments are set.
     */
    private var type: MessageType = MessageType.INFO
    private var shortMsg: String = ""
    private var detailedMsg: String? = null
    private var customTitle: String? = null
    private var screenshotUri: Uri? = null
    private var recipientEmail: String? = null
    /**
     * Retry mode shows the primary refresh button, and the close button then logs out.
     */
    private var isRetryMode = false
    /**
     * Checked before retry mode when buttons are styled, so with both flags set the sheet offers
     * logout only; onDismiss checks retry mode first instead.
     */
    private var isCriticalMode = false
    /**
     * Set by the close and primary buttons just before dismiss(), so that onDismiss does not fire
     * a second retry or logout callback.
     */
    private var actionTaken = false

    /**
     * These three views are looked up in onViewCreated; they stay null before that, and every use
     * goes through a null-safe call.
     */
    private var detailedMsgView: TextView? = null
    private var btnDetails: MaterialButton? = null
    private var btnFullscreenToggle: ImageButton? = null

    /**
     * Flipped only by toggleDetails; the fling handlers read it so that a swipe up opens details
     * before it tries fullscreen.
     */
    private var isDetailsExpanded = false
    /**
     * When true, updateBottomSheetState uses WRAP_CONTENT height instead of the 50% cap, and the
     * fullscreen toggle icon is rotated to 0 degrees.
     */
    private var isFullscreenMode = false

    // Udává maximální výšku BottomSheetu (50% z celého displaye).
    private var maxSheetHeight = 0

    // Práh výšky obsahu, počítaný jako 65% výšky displaye.
    // Pokud obsah (zjištěný měřením) tento práh přesáhne, výška sheetu se omezí
    // a zobrazí se přepínač celoobrazovkového režimu.
    private var collapseThreshold = 0

    /**
     * Set in onCreateDialog before the dialog exists, so the overridden dispatchTouchEvent never
     * meets it uninitialized.
     */
    private lateinit var gestureDetector: android.view.GestureDetector
    
    /**
     * Implemented by the host activity; each call is made on activity cast with as?, so a host
     * without this interface gets no callbacks.
     */
    interface ActionListener {
        fun onRetryAction()
        fun onLogoutAction()
    }

    enum class MessageType { INFO, WARNING, ERROR }

    companion object {
        private const val ARG_TYPE = "arg_type"
        private const val ARG_SHORT_MSG = "arg_short_msg"
        private const val ARG_DETAILED_MSG = "arg_detailed_msg"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_SCREENSHOT_URI = "arg_screenshot_uri"
        private const val ARG_RECIPIENT_EMAIL = "arg_recipient_email"
        private const val ARG_IS_RETRY_MODE = "arg_is_retry_mode"
        private const val ARG_IS_CRITICAL_MODE = "arg_is_critical_mode"

        /**
         * Null optional values are stored as null entries, and onCreate reads them back as null;
         * the type is stored as Serializable because the enum is.
         */
        fun newInstance(
            type: MessageType,
            shortMessage: String,
            detailedMessage: String? = null,
            title: String? = null,
            screenshotUri: Uri? = null,
            recipientEmail: String? = null,
            isRetryMode: Boolean = false,
            isCriticalMode: Boolean = false
        ): UserMessageBottomSheet {
            val fragment = UserMessageBottomSheet()
            val args = Bundle()
            args.putSerializable(ARG_TYPE, type)
            args.putString(ARG_SHORT_MSG, shortMessage)
            args.putString(ARG_DETAILED_MSG, detailedMessage)
            args.putString(ARG_TITLE, title)
            args.putParcelable(ARG_SCREENSHOT_URI, screenshotUri)
            args.putString(ARG_RECIPIENT_EMAIL, recipientEmail)
            args.putBoolean(ARG_IS_RETRY_MODE, isRetryMode)
            args.putBoolean(ARG_IS_CRITICAL_MODE, isCriticalMode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * On API 33 and above the typed overload is used; below it the deprecated untyped getter is
     * followed by a safe cast, so a value of another type comes back as null.
     */
    private inline fun <reified T : Parcelable> getParcelableCompat(bundle: Bundle, key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(key) as? T
        }
    }

    /**
     * Same split as getParcelableCompat, for Serializable values such as MessageType.
     */
    private inline fun <reified T : Serializable> getSerializableCompat(bundle: Bundle, key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable(key) as? T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or unreadable type entry falls back to INFO, and a missing short message
            // becomes an empty string.
            type = getSerializableCompat<MessageType>(it, ARG_TYPE) ?: MessageType.INFO
            shortMsg = it.getString(ARG_SHORT_MSG, "")
            detailedMsg = it.getString(ARG_DETAILED_MSG)
            customTitle = it.getString(ARG_TITLE)
            screenshotUri = getParcelableCompat<Uri>(it, ARG_SCREENSHOT_URI)
            recipientEmail = it.getString(ARG_RECIPIENT_EMAIL)
            isRetryMode = it.getBoolean(ARG_IS_RETRY_MODE, false)
            isCriticalMode = it.getBoolean(ARG_IS_CRITICAL_MODE, false)
        }
    }

    /**
     * Builds the detector first because the anonymous dialog below reads it on every touch event.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        gestureDetector = android.view.GestureDetector(requireContext(), object : android.view.GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: android.view.MotionEvent?, e2: android.view.MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (e1 == null) return false
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // A fling counts only when it is mostly vertical and moves more than 100 px at
                // over 100 px/s. Example: a start at y=800 and an end at y=600 with 30 px of
                // sideways drift gives diffY -200, a swipe up.
                if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY < 0) { // Swipe Up
                        if (!isDetailsExpanded && !detailedMsg.isNullOrBlank()) {
                            toggleDetails()
                            return true
                        } else if (btnFullscreenToggle?.visibility == View.VISIBLE && !isFullscreenMode) {
                             toggleFullscreen()
                            return true
                        }
                    } else { // Swipe Down
                        // Gesto se nespotřebuje, zpracuje ho výchozí chování sheetu.
                        return false
                    }
                }
                return false
            }
        })

        // Every touch goes through the detector first; only when the fling handler returns true is
        // the event withheld from the sheet's normal dispatch, so drags and taps still reach the
        // views.
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun dispatchTouchEvent(ev: android.view.MotionEvent): Boolean {
                if (gestureDetector.onTouchEvent(ev)) {
                    return true
                }
                return super.dispatchTouchEvent(ev)
            }
        }

        // With outside taps blocked, the sheet closes through its buttons, a swipe down or back,
        // and the latter two leave actionTaken false.
        dialog.setCanceledOnTouchOutside(false) // BLOKUJEME KLIKNUTÍ MIMO OKNO
        
        // Mírné ztmavení pozadí pod dialogem
        dialog.window?.setDimAmount(0.3f) 
        
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_user_message, container, false)
    }

    /**
     * Order matters: the scanner is restored first, then a dismissal with no button press triggers
     * retry in retry mode or logout in critical mode, and only then is the host told the dialog is
     * gone.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        (activity as? BaseActivity)?.restoreScannerFromDialog()
        
        if (!actionTaken) {
            if (isRetryMode) {
                (activity as? ActionListener)?.onRetryAction()
            } else if (isCriticalMode) {
                (activity as? ActionListener)?.onLogoutAction()
            }
        }

        (activity as? BaseActivity)?.onMessageDialogDismissed()
    }

    /**
     * Both height limits are computed here, so updateBottomSheetState and toggleFullscreen give
     * wrong results if they run before onStart. Example: heightPixels 2000 gives maxSheetHeight
     * 1000 and collapseThreshold 1300.
     */
    override fun onStart() {
        super.onStart()
        
        val metrics = resources.displayMetrics
        val screenHeight = metrics.heightPixels
        
        // Povolujeme max 50% z výšky viditelného displaye
        maxSheetHeight = (screenHeight * 0.5).toInt()
        // Nad 65% výšky displaye se zobrazí přepínač celé obrazovky
        collapseThreshold = (screenHeight * 0.65).toInt()
        
        val sheetDialog = dialog as? BottomSheetDialog
        val bottomSheet = sheetDialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Opens expanded and skips the collapsed state, so a drag down from here hides the
            // sheet rather than leaving it half open.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }

        // 1. Po rozvržení spočítat výšku a nastavit stav sheetu
        view?.post { updateBottomSheetState() }

        // 2. Po krátkém zpoždění pozastavit skener aktivity
        view?.postDelayed({ (activity as? BaseActivity)?.suspendScannerForDialog() }, 100)
    }

    /**
     * Restores the scanner on every stop, including when the app goes to the background while the
     * sheet is open.
     */
    override fun onStop() {
        super.onStop()
        (activity as? BaseActivity)?.restoreScannerFromDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val iconType: ImageView = view.findViewById(R.id.iconMessageType)
        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val textShortMessage: TextView = view.findViewById(R.id.textShortMessage)
        detailedMsgView = view.findViewById(R.id.textDetailedMessage)
        btnDetails = view.findViewById(R.id.buttonDetails)
        val buttonShare: MaterialButton = view.findViewById(R.id.buttonShare)
        val buttonClose: MaterialButton = view.findViewById(R.id.buttonClose)
        val buttonPrimary: MaterialButton = view.findViewById(R.id.buttonPrimaryAction)
        btnFullscreenToggle = view.findViewById(R.id.buttonFullscreenToggle)

        // The default title is used only when no custom title was passed in.
        val (colorRes, iconRes, title) = when (type) {
            MessageType.INFO -> Triple(R.color.message_info, R.drawable.ic_msg_info, "Informace")
            MessageType.WARNING -> Triple(R.color.message_warning, R.drawable.ic_msg_warning, "Upozornění")
            MessageType.ERROR -> Triple(R.color.message_error, R.drawable.ic_msg_error, "Chyba")
        }
        
        val color = requireContext().getColor(colorRes)
        val colorStateList = ColorStateList.valueOf(color)

        // --- UI AKCENT: Tónování pozadí (Subtle Tint) dle TypeColor ---
        // Bílé/tmavé pozadí se mírně smíchá s barvou typu zprávy.
        val isNight = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val baseColor = if (isNight) android.graphics.Color.parseColor("#1E1E1E") else Color.WHITE
        // Podíl barvy typu: 8% v tmavém režimu, 10% ve světlém
        val modulationRate = if (isNight) 0.08f else 0.10f
        
        // blendARGB keeps 90% of the base color in light mode. Example: white blended with pure
        // red at 0.10 gives red 255 and green and blue 229, a faint pink.
        view.setBackgroundColor(ColorUtils.blendARGB(baseColor, color, modulationRate))

        iconType.imageTintList = colorStateList
        iconType.setImageResource(iconRes)
        
        textTitle.setTextColor(color)
        textTitle.text = customTitle ?: title
        
        btnFullscreenToggle?.imageTintList = colorStateList
        
        buttonShare.iconTint = colorStateList
        buttonShare.iconTintMode = PorterDuff.Mode.SRC_IN
        
        btnDetails?.iconTint = colorStateList
        btnDetails?.iconTintMode = PorterDuff.Mode.SRC_IN

        // A filled button gets the type color as background with a white icon and 2 dp elevation;
        // an outlined one gets a transparent background with the icon in the type color.
        fun setButtonStyle(button: MaterialButton, filled: Boolean, iconRes: Int) {
            button.setIconResource(iconRes)
            if (filled) {
                button.backgroundTintList = colorStateList
                button.iconTint = ColorStateList.valueOf(Color.WHITE)
                // dpToPx truncates: at density 2.75, 2 dp becomes 5 px.
                button.elevation = dpToPx(2).toFloat()
            } else {
                button.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                button.iconTint = colorStateList
                button.elevation = 0f
            }
            button.iconTintMode = PorterDuff.Mode.SRC_IN
        }

        // Critical mode: only a filled logout button. Retry mode: filled refresh plus outlined
        // logout. Otherwise: only a filled close button.
        if (isCriticalMode) {
            buttonPrimary.visibility = View.GONE
            // Kritický stav pouze odhlásit
            setButtonStyle(buttonClose, true, R.drawable.ic_logout)
            buttonClose.contentDescription = "Odhlásit"
        } else if (isRetryMode) {
            buttonPrimary.visibility = View.VISIBLE
            setButtonStyle(buttonPrimary, true, R.drawable.ic_refresh)
            
            setButtonStyle(buttonClose, false, R.drawable.ic_logout)
            buttonClose.contentDescription = "Odhlásit"
        } else {
            buttonPrimary.visibility = View.GONE
            setButtonStyle(buttonClose, true, R.drawable.ic_close)
            buttonClose.contentDescription = "Zavřít"
        }

        btnFullscreenToggle?.setOnClickListener { toggleFullscreen() }

        // The short message is parsed as HTML too, so literal angle brackets or ampersands in
        // plain text may change how it reads.
        textShortMessage.text = fromHtml(shortMsg)

        if (!detailedMsg.isNullOrBlank()) {
            btnDetails?.visibility = View.VISIBLE
            // Detailní text může obsahovat HTML formátování, převede ho fromHtml
            detailedMsgView?.text = fromHtml(detailedMsg!!)
            
            btnDetails?.setIconResource(R.drawable.ic_msg_expand)
            // Starts rotated 180 degrees to match the collapsed state; toggleDetails animates it
            // to 0 when the details open.
            btnDetails?.rotation = 180f
            
            btnDetails?.setOnClickListener { toggleDetails() }
        } else {
            btnDetails?.visibility = View.GONE
            detailedMsgView?.visibility = View.GONE
        }

        // In retry or critical mode closing means logout; actionTaken is set first so that
        // onDismiss does not repeat the callback.
        buttonClose.setOnClickListener {
            actionTaken = true
            if (isRetryMode || isCriticalMode) {
                (activity as? ActionListener)?.onLogoutAction()
            }
            dismiss()
        }
        buttonShare.setOnClickListener { shareMessage() }
        buttonPrimary.setOnClickListener {
            actionTaken = true
            (activity as? ActionListener)?.onRetryAction()
            dismiss()
        }
        
        setupGestures(view)
    }

    /**
     * Sets up a second fling detector that only watches: both touch listeners return false, so
     * scrolling and clicks carry on as usual. Unlike the dialog-level handler, a swipe down is not
     * treated separately here and simply falls through to false.
     */
    private fun setupGestures(view: View) {
        // This local detector shadows the gestureDetector field; the field continues to serve the
        // dialog's dispatchTouchEvent.
        val gestureDetector = android.view.GestureDetector(context, object : android.view.GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: android.view.MotionEvent?, e2: android.view.MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (e1 == null) return false
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                
                // Swipe up rozbalí detaily, případně přepne do celoobrazovkového režimu.
                
                if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY < 0) { // Swipe Up
                        if (!isDetailsExpanded && !detailedMsg.isNullOrBlank()) {
                            toggleDetails()
                            return true
                        } else if (btnFullscreenToggle?.visibility == View.VISIBLE && !isFullscreenMode) {
                            toggleFullscreen()
                            return true
                        }
                    }
                }
                return false
            }
        })

        // Nastavíme touch listener na hlavní kontejner i na scrollview
        view.setOnTouchListener { _, event -> 
            gestureDetector.onTouchEvent(event)
            // Returning false lets the view handle the event as well, so the detector never blocks
            // a touch.
            false 
        }
        
        // Důležité: i ScrollView musí vidět gesta, jinak je pohlcuje
        val scrollView = view.findViewById<View>(R.id.mainContentScroll)
        // The scroll view gets its own listener, because touches inside it are handled there and
        // may never reach the outer view's listener.
        scrollView?.setOnTouchListener { _, event -> 
            gestureDetector.onTouchEvent(event)
            false 
        }
    }

    /**
     * Details show or hide at once; only the arrow rotation is animated over 200 ms.
     */
    private fun toggleDetails() {
        isDetailsExpanded = !isDetailsExpanded
        
        detailedMsgView?.visibility = if (isDetailsExpanded) View.VISIBLE else View.GONE
        
        val targetRotation = if (isDetailsExpanded) 0f else 180f
        
        btnDetails?.animate()
            ?.rotation(targetRotation)
            ?.setDuration(200)
            ?.start()
            
        btnDetails?.contentDescription = if (isDetailsExpanded) "Skrýt detaily" else "Zobrazit detaily"

        // Po rozvržení přepočítat režim celé obrazovky a stav sheetu
        view?.post {
            // Runs after layout so the measurement includes the new details. Example: with
            // maxSheetHeight 1000, expanded content of 1100 px sets fullscreen mode, and
            // collapsing always clears it.
            if (isDetailsExpanded) {
                if (measureRequiredHeight() > maxSheetHeight) {
                    isFullscreenMode = true
                }
            } else {
                isFullscreenMode = false
            }
            updateBottomSheetState()
        }
    }

    /**
     * Does nothing unless the content is taller than collapseThreshold; when it is, the measured
     * height is passed on so that it is not measured twice.
     */
    private fun toggleFullscreen() {
        val currentHeight = measureRequiredHeight()
        
        if (currentHeight > collapseThreshold) {
            isFullscreenMode = !isFullscreenMode
            updateBottomSheetState(currentHeight)
        }
    }

    /**
     * Returns quietly if the view, dialog or sheet container is not there yet, for example when it
     * is called too early.
     */
    private fun updateBottomSheetState(cachedHeight: Int? = null) {
        val sheetView = view ?: return
        val sheetDialog = dialog as? BottomSheetDialog ?: return
        val bottomSheet = sheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return

        // A supplied height is reused; otherwise the content is measured now.
        val contentHeight = cachedHeight ?: measureRequiredHeight()

        // Obsah přesahující 65% výšky displaye ('collapseThreshold') vyžaduje omezení výšky.
        val needsScroll = contentHeight > collapseThreshold

        // INVISIBLE, not GONE, keeps the toggle's space in the layout, so the header does not
        // shift when it appears.
        btnFullscreenToggle?.visibility = if (needsScroll) View.VISIBLE else View.INVISIBLE
        btnFullscreenToggle?.rotation = if (isFullscreenMode) 0f else 180f

        val layoutParams = sheetView.layoutParams
        // Example with screen height 2000: content of 1500 px with fullscreen off is capped at
        // 1000; content of 1100 px or fullscreen on uses WRAP_CONTENT.
        if (!isFullscreenMode && needsScroll) {
            // Pokud přesáhne Threshold, výška se omezí na maxSheetHeight (50% displaye).
            layoutParams.height = maxSheetHeight
        } else {
            // Standardně použije výšku daného obsahu
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        sheetView.layoutParams = layoutParams
        
        // The expanded state is set again because changing the height may otherwise leave the
        // sheet in another state.
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    // Změří požadovanou výšku obsahu při šířce kontejneru sheetu.
    private fun measureRequiredHeight(): Int {
        // Returns 0 when the dialog, container or view is missing, so callers then see content
        // that needs no cap.
        val sheetDialog = dialog as? BottomSheetDialog ?: return 0
        val container = sheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return 0
        
        val sheetView = view ?: return 0
        
        // Změřit view s fixní šířkou rodiče, ale neomezenou výškou
        val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(
            if (container.width > 0) container.width else resources.displayMetrics.widthPixels,
            android.view.View.MeasureSpec.EXACTLY
        )
        // The height is left unspecified, so measuredHeight is the full height the content asks
        // for, even when the sheet is currently capped.
        val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        
        // This measure pass sets only the measured size; the view's layout stays as it is until
        // the next layout pass.
        sheetView.measure(widthSpec, heightSpec)
        return sheetView.measuredHeight
    }

    /**
     * Builds a plain text report with the type name, the short message and any details, and sends
     * it through the system share chooser.
     */
    private fun shareMessage() {
        val subject = "Report: ${customTitle ?: type.name}"
        val textBuilder = StringBuilder()
        textBuilder.append("Typ: ${type.name}\n")
        textBuilder.append("Zpráva: $shortMsg\n\n")
        if (!detailedMsg.isNullOrBlank()) {
            textBuilder.append("Detaily:\n$detailedMsg\n")
        }

        // Inside apply, type means the Intent's MIME type and not the fragment's message type,
        // which the subject and text above have already read.
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, textBuilder.toString())
            
            if (!recipientEmail.isNullOrBlank()) {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(recipientEmail))
            }
            
            if (screenshotUri != null) {
                putExtra(Intent.EXTRA_STREAM, screenshotUri)
                // With a screenshot, the MIME type becomes image/png and read permission on the
                // URI is granted to the receiving app.
                type = "image/png"
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                type = "text/plain"
            }
        }

        // Any failure to start the chooser is caught and shown as a short toast instead of
        // crashing the sheet.
        try {
            startActivity(Intent.createChooser(intent, "Sdílet zprávu"))
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Nelze sdílet zprávu", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Compact mode separates block elements with single line breaks.
     */
    private fun fromHtml(html: String): Spanned {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Scales by display density and truncates toward zero.
     */
    private fun dpToPx(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
