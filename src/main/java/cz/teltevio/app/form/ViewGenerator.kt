/*
 * Turns a parsed form's control tree into Android views, recursively. generate dispatches on the
 * control type, and containers lay out their children by dock and weight through addChildren and
 * childParams. Builders style their views with AppTheme colours and dp sizes. Confirmations,
 * checkbox toggles, tab switches, pin toggles, button clicks and Browse buttons are reported to
 * the action listener. Browse keeps its sort order, filter and selection in local state, shared
 * through Ref holders with helper classes. Those helpers call back into the top-level functions at
 * the end for border styling, row matching and operator lists.
 */
package cz.teltevio.app.form

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import cz.teltevio.app.R
import kotlin.jvm.internal.Ref

/**
 * Builds the views of a parsed form. Every value view (EditText, CheckBox, ListBox Spinner, RichBox
 * field) and every BrowseContainer carries its control ID as a String tag, which DynamicFormActivity
 * reads back; containers stay untagged. User actions go to [actionListener].
 */
class ViewGenerator(
    private val context: Context,
    val actionListener: FormActionListener,
    val isDarkMode: Boolean
) {

    /**
     * Rounds to the nearest pixel. At density 2.75, 3 dp gives 8.25 + 0.5 = 8.75, which toInt
     * truncates to 8; without the 0.5, truncation would always round down.
     */
    fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Invisible controls are built but GONE, so their values are still sent. BgColor replaces the
     * background of the control's outer view.
     */
    fun generate(control: Control): View {
        // A Panel is vertical unless its direction is "Horizontal" ignoring case. A Buttons group
        // is horizontal unless its direction is Vertical. Each branch returns the control's outer
        // view, so the visibility and background below apply to the whole row (label and input),
        // not only the inner widget.
        val view = when (control) {
            is Form -> generateContainer(control, true)
            is Panel -> generateContainer(control, !control.direction.equals("Horizontal", ignoreCase = true))
            is GroupPanel -> generateContainer(control, true)
            is Buttons -> generateContainer(control, control.direction == DirectionType.Vertical)
            is RichBoxes -> generateContainer(control, true)
            is InputBox -> generateInputBox(control)
            is CheckBox -> generateCheckBox(control)
            is ListBox -> generateListBox(control)
            is Label -> generateLabel(control)
            is Picture -> generatePicture(control)
            is Html -> generateHtml(control)
            is Browse -> generateBrowse(control)
            is Button -> generateButton(control)
            is Canvas -> generateCanvas(control)
            is TabControl -> generateTabControl(control)
            is RichBox -> generateRichBox(control)
            // GenericControl (unknown tag): only its children are shown
            else -> generateContainer(control, true)
        }
        // Set after the builder has run, so it wins over any visibility the builder set on its own
        // outer view.
        if (control.invisible) view.visibility = View.GONE
        // An empty or unparsable colour keeps the builder's background. A valid one replaces it,
        // so for an InputBox it colours the surrounding row, not the bordered field.
        parseColor(control.bgColor)?.let { view.setBackgroundColor(it) }
        return view
    }

    // ===== Containers and docking =====

    private fun generateContainer(control: Control, vertical: Boolean): LinearLayout {
        // Form is the only container with its own background and padding; other containers rely on
        // their children's margins.
        val layout = LinearLayout(context).apply { orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL }
        if (control is Form) {
            layout.setBackgroundColor(AppTheme.Colors.formBaseBackground(isDarkMode))
            val pad = dpToPx(AppTheme.Dimens.CONTAINER_PADDING_DP)
            layout.setPadding(pad, pad, pad, pad)
        }
        // The GroupPanel caption is added before the children, so it stays at the top and is never
        // sorted by dock.
        if (control is GroupPanel && !control.text.isNullOrEmpty()) {
            layout.addView(captionView(control.text), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        addChildren(layout, control.children, vertical)
        return layout
    }

    /**
     * In a vertical container Top (and Unknown) controls come first, then Fill, then Bottom. Without
     * a Fill or weighted control, a spacer pushes the Bottom ones down.
     */
    private fun addChildren(parent: LinearLayout, children: List<Control>, vertical: Boolean) {
        // sortedBy is stable, so controls with the same dock keep their document order. Example:
        // [Bottom A, Top B, Fill C, Unknown D] becomes B, D, C, A. A horizontal container ignores
        // dock and keeps the given order.
        val ordered = if (vertical) children.sortedBy { dockOrder(it.dock) } else children
        // The check runs over all children, so a single Fill or weighted child anywhere in the
        // container suppresses the spacer.
        var needsSpacer = vertical && children.any { it.dock == DockType.Bottom } &&
                children.none { it.dock == DockType.Fill || it.weight > 0 }
        for (child in ordered) {
            // Inserted once, just before the first Bottom child. Because ordering puts all Bottom
            // children last, the spacer ends up between the others and the whole Bottom group.
            if (needsSpacer && child.dock == DockType.Bottom) {
                // Height 0 with weight 1 lets the spacer take all the free height.
                parent.addView(View(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                needsSpacer = false
            }
            parent.addView(generate(child), childParams(child, vertical))
        }
    }

    /**
     * Every dock other than Fill and Bottom maps to 0, so those controls stay in front.
     */
    private fun dockOrder(dock: DockType): Int = when (dock) {
        DockType.Fill -> 1
        DockType.Bottom -> 2
        else -> 0
    }

    /**
     * Weight (or Fill in a vertical container) shares the free length along the container; in a
     * horizontal container every control gets at least weight 1.
     */
    private fun childParams(child: Control, vertical: Boolean): LinearLayout.LayoutParams {
        // Vertical case: height 0 plus a weight lets LinearLayout share the leftover height, and
        // Fill without a weight counts as weight 1. Example: children with weights 2 and 1 get two
        // thirds and one third of the free height.
        val lp = if (vertical) {
            if (child.weight > 0 || child.dock == DockType.Fill) {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, if (child.weight > 0) child.weight.toFloat() else 1f)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } else {
            // Width is 0 for every child of a horizontal row, so all widths come from the weights.
            // Children with weights 0, 0 and 2 share the width 1:1:2.
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, if (child.weight > 0) child.weight.toFloat() else 1f)
        }
        // The same margin goes on all four sides of every child, so neighbouring controls are two
        // margins apart.
        val margin = dpToPx(AppTheme.Dimens.ELEMENT_MARGIN_DP)
        lp.setMargins(margin, margin, margin, margin)
        return lp
    }

    // ===== Box controls (InputBox, CheckBox, ListBox) =====

    /**
     * Places the label by its position: Up above the input, Left/Right beside it with the label
     * taking ratio percent of the width, None (or no label text) leaves the input alone.
     */
    private fun boxRow(box: BoxControl, input: View, position: PositionType = box.labelPosition): LinearLayout {
        // The row is padded horizontally only; vertical spacing comes from the margins that
        // childParams gives the row in its container.
        val row = LinearLayout(context)
        val pad = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        row.setPadding(pad, 0, pad, 0)
        // A missing or empty label forces None whatever the position, so an empty label view never
        // takes space.
        val pos = if (box.label.isNullOrEmpty()) PositionType.None else position
        when (pos) {
            PositionType.Up -> {
                row.orientation = LinearLayout.VERTICAL
                row.addView(boxLabel(box), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = dpToPx(AppTheme.Dimens.INPUT_LABEL_VERTICAL_SPACING_DP)
                })
                row.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            PositionType.Left, PositionType.Right -> {
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                // Clamped so that neither side gets weight 0. Ratio 30 gives label 30 and input
                // 70, ratio 0 gives 1 and 99, and ratio 150 gives 99 and 1.
                val ratio = box.ratio.coerceIn(1, 99)
                val labelLp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, ratio.toFloat())
                val inputLp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (100 - ratio).toFloat())
                val spacing = dpToPx(AppTheme.Dimens.INPUT_LABEL_SPACING_DP)
                // The spacing always goes on the side of the label that faces the input.
                if (pos == PositionType.Left) {
                    labelLp.marginEnd = spacing
                    row.addView(boxLabel(box), labelLp)
                    row.addView(input, inputLp)
                } else {
                    labelLp.marginStart = spacing
                    row.addView(input, inputLp)
                    row.addView(boxLabel(box), labelLp)
                }
            }
            PositionType.None -> row.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return row
    }

    private fun boxLabel(box: BoxControl): TextView = TextView(context).apply {
        text = box.label
        textSize = AppTheme.Dimens.TEXT_SIZE_SP
        typeface = AppTheme.Typography.LABEL_TYPEFACE
        setTextColor(parseColor(box.labelColor) ?: AppTheme.Colors.textPrimary(isDarkMode))
    }

    private fun generateInputBox(inputBox: InputBox): View {
        val et = EditText(context)
        et.tag = inputBox.id
        // A null text becomes an empty field rather than the text "null".
        et.setText(inputBox.text ?: "")
        et.hint = inputBox.placeholder
        // inputType is set last: it also decides single line and the password transformation
        val type = when (inputBox.inputType) {
            InputType.Text -> android.text.InputType.TYPE_CLASS_TEXT
            InputType.Number -> android.text.InputType.TYPE_CLASS_NUMBER
            InputType.Decimal -> android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            InputType.Password -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            InputType.Pin -> android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
            InputType.Email -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        // Multiline adds its flag to whichever type was chosen and starts with two lines unless
        // lines is given. Only single-line fields get the Done action.
        if (inputBox.multiline) {
            et.inputType = type or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
            et.minLines = inputBox.lines ?: 2
            et.gravity = Gravity.TOP or Gravity.START
        } else {
            et.inputType = type
            et.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        et.setSelectAllOnFocus(inputBox.selectAll)
        et.isEnabled = inputBox.enabled
        styleText(et)
        // The callback writes validity changes back onto the InputBox model object.
        applyStandardInputStyle(et, inputBox.valid) { inputBox.valid = it }
        // Only with triggerChange does confirming the field report its current text; otherwise no
        // event is sent on confirm.
        if (inputBox.triggerChange) onConfirm(et) { actionListener.onInputChanged(inputBox, et.text.toString()) }

        // Without a clear button the EditText itself is the boxRow input. With one, field and
        // button share a row, and the label ratio applies to that pair.
        if (!inputBox.clearButton) return boxRow(inputBox, et)
        val withClear = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Width 0 with weight 1 gives the field all the width the button does not use.
            addView(et, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(ImageButton(context).apply {
                setImageResource(R.drawable.ic_close)
                background = null
                contentDescription = "Vymazat"
                // Disabled together with the field, so a disabled input cannot be cleared.
                isEnabled = inputBox.enabled
                setOnClickListener {
                    // setText fires the field's text watchers like any edit; then focus moves back
                    // to the field.
                    et.setText("")
                    et.requestFocus()
                }
            })
        }
        return boxRow(inputBox, withClear)
    }

    /**
     * Border and background follow focus and validity; the first edit marks the input as not yet
     * validated (StandardInputStyleWatcher).
     */
    private fun applyStandardInputStyle(et: EditText, valid: Boolean, onValidChanged: ((Boolean) -> Unit)?) {
        // A BooleanRef, so the focus listener and the text watcher share one mutable validity
        // flag.
        val currentValid = Ref.BooleanRef().apply { element = valid }
        val border = GradientDrawable().apply { cornerRadius = dpToPx(AppTheme.Dimens.CORNER_RADIUS_DP).toFloat() }
        val activeBg = AppTheme.Colors.inputBackgroundFocus(isDarkMode)
        // Read from isEnabled once, at build time. generateInputBox must set isEnabled before
        // calling this, or a disabled field would get the normal background.
        val normalBg = if (et.isEnabled) AppTheme.Colors.inputBackgroundNormal(isDarkMode) else AppTheme.Colors.disabledBackground(isDarkMode)
        val borderFocusWidth = dpToPx(AppTheme.Dimens.BORDER_WIDTH_FOCUS_DP)
        val borderNormalWidth = dpToPx(AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP)
        // This one GradientDrawable is restyled in place on every focus or validity change; no new
        // background is made.
        et.background = border
        padInput(et)
        // The unfocused style is drawn at once, so an invalid field shows the error border before
        // any interaction.
        applyStandardInputStyleUpdateBorderStyle(currentValid, this, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth, false)
        et.setOnFocusChangeListener { _, hasFocus ->
            applyStandardInputStyleUpdateBorderStyle(currentValid, this, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth, hasFocus)
        }
        et.addTextChangedListener(StandardInputStyleWatcher(et, currentValid, onValidChanged, this, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth))
    }

    private fun generateCheckBox(checkBox: CheckBox): View {
        val cb = android.widget.CheckBox(context)
        cb.tag = checkBox.id
        cb.isChecked = checkBox.checked
        cb.isEnabled = checkBox.enabled
        cb.textSize = AppTheme.Dimens.TEXT_SIZE_SP
        cb.setTextColor(parseColor(checkBox.labelColor) ?: AppTheme.Colors.textPrimary(isDarkMode))
        // The tint is chosen once from the model's validity; toggling the box does not change it.
        cb.buttonTintList = ColorStateList.valueOf(
            if (checkBox.valid) AppTheme.Colors.controlActive(isDarkMode) else Color.parseColor(AppTheme.Colors.COLOR_ERROR_HEX)
        )
        // Attached after isChecked is set, so the initial state never reports a change.
        cb.setOnCheckedChangeListener { _, isChecked ->
            if (checkBox.triggerChange) actionListener.onCheckBoxChanged(checkBox, isChecked)
        }
        // A label on the right is the CheckBox's own text, so tapping it toggles the box
        if (checkBox.labelPosition == PositionType.Right) {
            cb.text = checkBox.label
            return boxRow(checkBox, cb, PositionType.None)
        }
        // For Up, Left or None the label, if any, is a separate TextView without a click listener,
        // so tapping it does not toggle the box.
        return boxRow(checkBox, cb)
    }

    private fun generateListBox(listBox: ListBox): View {
        val spinner = Spinner(context)
        spinner.tag = listBox.id
        // The ListBox model is kept under a second tag key, so it can be reached from the Spinner
        // view alongside the ID tag.
        spinner.setTag(R.id.listbox_model_tag, listBox)
        spinner.adapter = SpinnerStringAdapter(listBox.items.map { it.text }, this, context)
        // Matched by item value, not by displayed text. With no match, indexOf gives -1 and
        // setSelection is skipped.
        val selected = listBox.items.indexOfFirst { it.value == listBox.selectedValue }
        // The selection is made before the listener is attached below.
        if (selected >= 0) spinner.setSelection(selected, false)
        spinner.isEnabled = listBox.enabled
        spinner.setPopupBackgroundDrawable(ColorDrawable(AppTheme.Colors.dropdownBackground(isDarkMode)))
        spinner.onItemSelectedListener = ListBoxSelectionListener(Ref.BooleanRef().apply { element = true }, listBox, this)
        // The border sits on a frame so the Spinner keeps its own background with the arrow
        val frame = FrameLayout(context).apply {
            // Border colour and background depend on validity and enabled state, fixed at build
            // time.
            background = plainBorder(listBox.valid, listBox.enabled)
            addView(spinner)
        }
        return boxRow(listBox, frame)
    }

    // ===== Simple controls =====

    private fun generateLabel(label: Label): View = TextView(context).apply {
        tag = label.id
        text = label.text ?: ""
        textSize = AppTheme.Dimens.TEXT_SIZE_SP
        setTextColor(parseColor(label.textColor) ?: AppTheme.Colors.textPrimary(isDarkMode))
        // Bold and italic combine into one style. setTypeface(typeface, style) keeps the current
        // font family and applies the style to it.
        val style = when {
            label.bold && label.italic -> Typeface.BOLD_ITALIC
            label.bold -> Typeface.BOLD
            label.italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        setTypeface(typeface, style)
        // Matched ignoring case. Any other value, including null, aligns to the start.
        gravity = when (label.align?.lowercase()) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.END
            else -> Gravity.START
        }
        val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        setPadding(h, 0, h, 0)
    }

    private fun generateHtml(html: Html): View = TextView(context).apply {
        tag = html.id
        // content takes precedence over text. FROM_HTML_MODE_COMPACT separates block elements with
        // single line breaks.
        text = android.text.Html.fromHtml(html.content ?: html.text ?: "", android.text.Html.FROM_HTML_MODE_COMPACT)
        textSize = AppTheme.Dimens.TEXT_SIZE_SP
        setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
        val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        setPadding(h, 0, h, 0)
    }

    /**
     * Base64 data is shown as a bitmap; a URL picture, or data that does not decode, stays a plain
     * placeholder box.
     */
    private fun generatePicture(picture: Picture): View {
        val iv = ImageView(context)
        iv.tag = picture.id
        iv.adjustViewBounds = true
        iv.scaleType = ImageView.ScaleType.FIT_CENTER
        // Surrounding whitespace is trimmed first, and blank data skips decoding altogether.
        val bitmap = picture.base64Data?.trim()?.takeIf { it.isNotEmpty() }?.let { data ->
            try {
                val bytes = Base64.decode(data, Base64.DEFAULT)
                // Base64.decode throws IllegalArgumentException on bad input, caught below.
                // decodeByteArray returns null for bytes that are not an image; both lead to the
                // placeholder.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        if (bitmap != null) {
            iv.setImageBitmap(bitmap)
        } else {
            iv.setBackgroundColor(AppTheme.Colors.disabledBackground(isDarkMode))
            // The placeholder is at least 96 dp high, so a picture without image data still takes
            // visible space.
            iv.minimumHeight = dpToPx(96)
            // The URL is used only as the accessibility description; no image is loaded from it
            // here.
            iv.contentDescription = picture.url
        }
        return iv
    }

    private fun generateButton(button: Button): View = android.widget.Button(context).apply {
        tag = button.id
        // label takes precedence over text; with both null the button is blank.
        text = button.label ?: button.text ?: ""
        isEnabled = button.enabled
        styleButton(this)
        // The button's ID is the action id; GetPicture buttons report the same way
        setOnClickListener { actionListener.onControlAction(button, button.id) }
    }

    /**
     * A drawing pad in the given size (dp; full width and 150 dp when absent). The drawing stays on
     * the device.
     */
    private fun generateCanvas(canvas: Canvas): View {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // Line width is in dp with a default of 3, converted so strokes have the same physical
            // width on any density.
            strokeWidth = dpToPx(canvas.lineWidth ?: 3).toFloat()
            color = parseColor(canvas.lineColor) ?: AppTheme.Colors.textPrimary(isDarkMode)
        }
        val pad = DrawingPadView(context, paint).apply {
            tag = canvas.id
            background = GradientDrawable().apply {
                setColor(AppTheme.Colors.surfaceBackground(isDarkMode))
                setStroke(dpToPx(AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP), AppTheme.Colors.inputBorder(isDarkMode))
            }
        }
        return FrameLayout(context).apply {
            // A given width is fixed in dp; an absent width fills the parent. Height defaults to
            // 150 dp. The pad keeps these sizes inside the frame, while the frame takes the layout
            // params of its container.
            addView(pad, FrameLayout.LayoutParams(canvas.width?.let { dpToPx(it) } ?: ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(canvas.height ?: 150)))
        }
    }

    // ===== TabControl =====

    /**
     * Tab i shows page i (the TabControl's children by index). A click switches the page here and
     * reports the index.
     */
    private fun generateTabControl(tabControl: TabControl): View {
        // Laid out top to bottom: the scrollable tab strip, then every page.
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val strip = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        // The strip scrolls horizontally when the tabs are wider than the control, and the fading
        // edge hints at tabs out of view.
        val scroll = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            isHorizontalFadingEdgeEnabled = true
            setFadingEdgeLength(dpToPx(AppTheme.Dimens.TAB_FADING_EDGE_LENGTH_DP))
            addView(strip)
        }
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // All pages are built up front. Switching tabs only changes visibility, so every page's
        // views and tags stay in the tree.
        val pages = tabControl.children.map { generate(it) }
        // Pages are added as children of a vertical layout, so a weighted or Fill page takes the
        // free height.
        pages.forEachIndexed { i, page -> root.addView(page, childParams(tabControl.children[i], true)) }

        // Tabs and pages are paired only by index; the two counts are not required to match.
        val tabViews = tabControl.tabs.mapIndexed { i, tab ->
            TextView(context).apply {
                // The caption falls back to the tab id, then to the tab's 1-based position: a
                // third tab with neither shows 3.
                text = tab.label ?: tab.id ?: (i + 1).toString()
                textSize = AppTheme.Dimens.TEXT_SIZE_SP
                typeface = AppTheme.Typography.LABEL_TYPEFACE
                isFocusable = true
                isClickable = true
                val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP) * 2
                val v = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_VERTICAL_DP)
                setPadding(h, v, h, v)
            }
        }
        // Restyles every tab and sets every page's visibility, so it works for any index without
        // knowing the previous one.
        fun showTab(index: Int) {
            tabViews.forEachIndexed { i, tv ->
                val active = i == index
                tv.background = GradientDrawable().apply {
                    setColor(if (active) AppTheme.Colors.tabBackgroundActive(isDarkMode) else AppTheme.Colors.tabBackgroundInactive(isDarkMode))
                    setStroke(dpToPx(if (active) AppTheme.Dimens.BORDER_WIDTH_FOCUS_DP else AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP), AppTheme.Colors.tabBorder(isDarkMode))
                }
                tv.setTextColor(if (active) AppTheme.Colors.textAccent(isDarkMode) else AppTheme.Colors.textSecondary(isDarkMode))
            }
            // A page marked invisible stays GONE even when its tab is selected.
            pages.forEachIndexed { i, page ->
                page.visibility = if (i == index && !tabControl.children[i].invisible) View.VISIBLE else View.GONE
            }
        }
        // Clamped to the larger of the two counts. With 3 tabs and selectedIndex 5 the result is
        // 2; with no tabs and no pages the upper bound is max(0, 0, 1) - 1 = 0.
        var selected = tabControl.selectedIndex.coerceIn(0, maxOf(tabControl.tabs.size, pages.size, 1) - 1)
        tabViews.forEachIndexed { i, tv ->
            strip.addView(tv)
            tv.setOnClickListener {
                // Clicking the tab already shown does nothing and reports nothing.
                if (i != selected) {
                    selected = i
                    showTab(i)
                    // Reported after the local switch, so the new page is already visible when the
                    // listener runs.
                    actionListener.onTabSelected(tabControl, i)
                }
            }
        }
        // The initial tab is shown without reporting a selection.
        showTab(selected)
        return root
    }

    // ===== RichBox =====

    /**
     * A card: label with the confirmed mark and the pin toggle, the value field, the note. The
     * card's border follows focus, validity and confirmation; Enter reports the text.
     */
    private fun generateRichBox(richBox: RichBox): View {
        val card = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        // Half the usual vertical padding keeps the card compact; the same value pads the text
        // field.
        val v = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_VERTICAL_DP) / 2
        card.setPadding(h, v, h, v)
        // This drawable is shared with the focus listener and the text watcher below, which
        // restyle it in place.
        val border = GradientDrawable().apply { cornerRadius = dpToPx(AppTheme.Dimens.CORNER_RADIUS_DP).toFloat() }
        val activeBg = AppTheme.Colors.inputBackgroundFocus(isDarkMode)
        // Unlike InputBox, the unfocused background is always the surface colour, whether or not
        // the card is read-only.
        val normalBg = AppTheme.Colors.surfaceBackground(isDarkMode)
        val borderFocusWidth = dpToPx(AppTheme.Dimens.BORDER_WIDTH_FOCUS_DP)
        val borderNormalWidth = dpToPx(AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP)
        card.background = border

        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        // The label takes weight 1, which pushes the check mark and the pin button to the end of
        // the header.
        header.addView(TextView(context).apply {
            text = richBox.label ?: ""
            textSize = AppTheme.Dimens.TEXT_SIZE_SP
            typeface = AppTheme.Typography.LABEL_TYPEFACE
            setTextColor(parseColor(richBox.labelColor) ?: AppTheme.Colors.textSecondary(isDarkMode))
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // The confirmed mark is decided once, at build time.
        if (richBox.confirmed) header.addView(ImageView(context).apply { setImageResource(R.drawable.ic_check) })
        // A null pinned means no pin button. Any value creates a toggle starting in that state.
        richBox.pinned?.let { initiallyPinned ->
            var pinned = initiallyPinned
            header.addView(ImageButton(context).apply {
                setImageResource(if (pinned) R.drawable.ic_pin_true else R.drawable.ic_pin_false)
                background = null
                contentDescription = "Připnout"
                setOnClickListener {
                    pinned = !pinned
                    setImageResource(if (pinned) R.drawable.ic_pin_true else R.drawable.ic_pin_false)
                    actionListener.onRichBoxPinChanged(richBox)
                }
            })
        }
        card.addView(header)

        // With hasText an editable, tagged field is built. Otherwise the text is shown in a plain
        // TextView without focus styling or confirm.
        if (richBox.hasText) {
            val et = RichBoxEditText(context)
            et.tag = richBox.id
            et.setText(richBox.text ?: "")
            et.hint = richBox.placeholder
            // Only Number gets a numeric keyboard; every other InputType is plain text here.
            et.inputType = if (richBox.inputType == InputType.Number) android.text.InputType.TYPE_CLASS_NUMBER else android.text.InputType.TYPE_CLASS_TEXT
            et.imeOptions = EditorInfo.IME_ACTION_DONE
            // The field has no background of its own; the card's border frames it.
            et.background = null
            styleText(et)
            et.setPadding(0, v, 0, v)
            // Typing is blocked by removing the key listener.
            if (richBox.readOnly) et.keyListener = null
            et.setOnFocusChangeListener { _, hasFocus ->
                generateRichBoxUpdateBorderStyle(richBox, this, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth, hasFocus)
            }
            et.addTextChangedListener(RichBoxTextWatcher(et, richBox, this, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth))
            // Unlike InputBox, a RichBox field always reports its text on confirm; no flag decides
            // it.
            onConfirm(et) { actionListener.onRichBoxChanged(richBox, et.text.toString()) }
            card.addView(et, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            card.addView(TextView(context).apply {
                text = richBox.text ?: ""
                textSize = AppTheme.Dimens.TEXT_SIZE_SP
                setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
            })
        }
        if (!richBox.note.isNullOrEmpty()) {
            card.addView(TextView(context).apply {
                text = richBox.note
                // The note is 2 sp smaller than the standard text size.
                textSize = AppTheme.Dimens.TEXT_SIZE_SP - 2f
                setTextColor(parseColor(richBox.noteColor) ?: AppTheme.Colors.textSecondary(isDarkMode))
            })
        }
        // The initial unfocused style, so an invalid or confirmed card shows its colour at once.
        generateRichBoxUpdateBorderStyle(richBox, this, border, activeBg, borderFocusWidth, normalBg, borderNormalWidth, false)
        return card
    }

    // ===== Browse =====

    /**
     * Sorting, filtering and selection are local. Selection holds indices into browse.rows; its
     * value is the first cell of each selected row (generateBrowseGetSelectedValues). The buttons
     * and Enter on a row report browse events with that value as row_value. The filter input sits
     * in a row of its own, so the container's tag never reads the filter text as the Browse value.
     */
    private fun generateBrowse(browse: Browse): View {
        // Indices into browse.rows, not into the displayed order, so sorting never changes which
        // rows are selected.
        val selectedIndices = mutableSetOf<Int>()
        // -1 means no focused row; updateRowSelectionUI outlines only the row at this index.
        val focusedRowIndex = Ref.IntRef().apply { element = -1 }
        // These Ref holders let BrowseContainer be built before the closures it calls exist; the
        // closures are filled in further down this method.
        val getSelectedValuesRef = Ref.ObjectRef<(() -> String)?>()
        val filterInputRef = Ref.ObjectRef<View?>()
        val updateRowSelectionUIRef = Ref.ObjectRef<(() -> Unit)?>()
        val focusDelegate = Ref.ObjectRef<(() -> Boolean)?>()
        // Filled before the container is built, so selected values can be read from it as soon as
        // it exists.
        getSelectedValuesRef.element = SelectedValuesProvider(selectedIndices, browse)
        val container = BrowseContainer(getSelectedValuesRef, selectedIndices, focusedRowIndex, filterInputRef, updateRowSelectionUIRef, focusDelegate, context)
        container.tag = browse.id
        // Focusable so a FocusedObject pointing at the Browse reaches the focus delegate
        container.isFocusable = true
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Caption, filter row, header, rows and buttons all go into this one vertical column
        // inside the container.
        container.addView(content, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        if (!browse.text.isNullOrEmpty()) content.addView(captionView(browse.text))

        // Column indices, not positions. Cells and headers use them to index row.values, so a
        // hidden column still holds its slot in every row.
        val visibleColumns = browse.columns.indices.filter { !browse.columns[it].invisible }
        val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        // Half the usual vertical padding, used for the header and every row.
        val v = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_VERTICAL_DP) / 2

        // An empty selection sends an empty parameter map rather than an empty row_value.
        fun fireBrowse(eventType: String) {
            val value = container.getSelectedValues()
            actionListener.onBrowseAction(browse, eventType, if (value.isNotEmpty()) mapOf("row_value" to value) else emptyMap())
        }

        // Filter: column, operator, text
        val selectedFilterColIndex = Ref.IntRef().apply { element = -1 }
        // Undefined falls back to Contains, so the filter always starts with a real operator.
        val selectedFilterOperator = Ref.ObjectRef<FilterOperators>().apply {
            element = if (browse.filterOperator == FilterOperators.Undefined) FilterOperators.Contains else browse.filterOperator
        }
        var filterInput: EditText? = null
        if (browse.rowFilter) {
            // Undefined is never offered in the operator spinner.
            val allOperatorKeys = FilterOperators.entries.filter { it != FilterOperators.Undefined }
            val currentOperatorKeys = Ref.ObjectRef<List<FilterOperators>>().apply { element = allOperatorKeys }
            val colSpinner = Spinner(context)
            val opSpinner = Spinner(context)
            colSpinner.adapter = SpinnerStringAdapter(visibleColumns.map { browse.columns[it].caption ?: "" }, this, context)
            // filterColumn is looked up among the visible columns. Example: with columns 0 to 3
            // and column 1 hidden, visible is [0, 2, 3]. filterColumn 2 selects position 1, while
            // filterColumn 1 gives -1 and falls back to position 0.
            val initialCol = visibleColumns.indexOf(browse.filterColumn).takeIf { it >= 0 } ?: 0
            colSpinner.setSelection(initialCol, false)
            // With no visible columns this stays -1, which browseRowMatches treats as no filter.
            selectedFilterColIndex.element = visibleColumns.getOrElse(initialCol) { -1 }
            // Only a column whose dataType is System.String (ignoring case) gets the text
            // operators. Any other type, including null, gets the comparisons only.
            val isString = browse.columns.getOrNull(selectedFilterColIndex.element)?.dataType?.equals("System.String", ignoreCase = true) == true
            // The operator spinner is filled before the column listener is attached.
            generateBrowseUpdateOpSpinner(currentOperatorKeys, allOperatorKeys, opSpinner, this, selectedFilterOperator, OPERATOR_LABELS, isString)
            colSpinner.onItemSelectedListener = BrowseColumnSelectionListener(
                selectedFilterColIndex, browse, currentOperatorKeys, allOperatorKeys, opSpinner, this, selectedFilterOperator, OPERATOR_LABELS
            )
            opSpinner.onItemSelectedListener = OperatorSelectionListener(currentOperatorKeys, selectedFilterOperator)
            val input = EditText(context).apply {
                setText(browse.filterValue ?: "")
                hint = "Filtr"
                inputType = android.text.InputType.TYPE_CLASS_TEXT
                styleText(this)
                // Drawn as valid and enabled, whatever the Browse's own state.
                background = plainBorder(true, true)
                padInput(this)
            }
            filterInput = input
            filterInputRef.element = input
            // Column spinner and text input take equal shares of the width; the operator spinner
            // takes only what it needs.
            content.addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(colSpinner, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(opSpinner, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            })
        }

        // Header and rows
        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(h, v, h, v)
        }
        // Header texts are left empty here; applySort sets them, adding the sort mark.
        val headerViews = visibleColumns.map { c ->
            TextView(context).apply {
                textSize = AppTheme.Dimens.TEXT_SIZE_SP
                typeface = AppTheme.Typography.LABEL_TYPEFACE
                setTextColor(AppTheme.Colors.textHeader(isDarkMode))
                // Numeric columns are aligned to the end, in the header as well as in the cells.
                gravity = if (isNumericColumn(browse.columns[c])) Gravity.END else Gravity.START
            }.also { header.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
        }
        content.addView(header)
        val rowsLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(rowsLayout)
        // One row view per data row, built once. Sorting and filtering only reorder or hide these
        // views.
        val rowViews = browse.rows.map { row ->
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                isFocusable = true
                isClickable = true
                setPadding(h, v, h, v)
                for (c in visibleColumns) {
                    // A row with fewer values than columns shows an empty cell for each missing
                    // value.
                    addView(browseCell(browse.columns[c], row.values.getOrElse(c) { "" }), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
            }
        }

        // The first column whose sorting is Asc or Desc (ignoring case) gives the initial sort. -1
        // keeps the rows in document order.
        var sortColumn = browse.columns.indexOfFirst { it.sorting.equals("Asc", true) || it.sorting.equals("Desc", true) }
        // Descending only when the chosen column says Desc.
        var sortAscending = sortColumn < 0 || !browse.columns[sortColumn].sorting.equals("Desc", true)
        var order = browse.rows.indices.toList()

        // Rebuilds every row's background: a highlight for selected rows and an outline for the
        // focused row, both on the same row if it is both.
        fun updateRowSelectionUI() {
            rowViews.forEachIndexed { i, rowView ->
                rowView.background = GradientDrawable().apply {
                    setColor(if (i in selectedIndices) AppTheme.Colors.textHighlight(isDarkMode) else Color.TRANSPARENT)
                    if (i == focusedRowIndex.element) setStroke(dpToPx(AppTheme.Dimens.BORDER_WIDTH_FOCUS_DP), AppTheme.Colors.inputBorderFocus(isDarkMode))
                }
            }
        }
        // Sorts row indices, so rowViews and selectedIndices keep their meaning. The sort is
        // stable, so equal cells stay in document order ascending; reversing flips them in
        // descending order.
        fun applySort() {
            if (sortColumn >= 0) {
                val numeric = isNumericColumn(browse.columns[sortColumn])
                val sorted = browse.rows.indices.sortedWith { a, b ->
                    compareCells(browse.rows[a].values.getOrElse(sortColumn) { "" }, browse.rows[b].values.getOrElse(sortColumn) { "" }, numeric)
                }
                order = if (sortAscending) sorted else sorted.reversed()
            }
            // Every row view is re-added in the new order, hidden ones too; they keep their GONE
            // visibility.
            rowsLayout.removeAllViews()
            order.forEach { rowsLayout.addView(rowViews[it]) }
            headerViews.forEachIndexed { k, tv ->
                val c = visibleColumns[k]
                val caption = browse.columns[c].caption ?: ""
                // Only the sort column's caption gets the direction mark from the resources.
                tv.text = if (c == sortColumn) {
                    caption + " " + context.getString(if (sortAscending) R.string.browse_sort_asc else R.string.browse_sort_desc)
                } else caption
            }
        }
        // Hidden rows leave the selection; SelectFirstRow picks the first shown row when it is empty
        fun applyFilter() {
            // The filter text is read on every call. Without a filter row it is empty, and every
            // row is shown.
            val filter = filterInput?.text?.toString() ?: ""
            rowViews.forEachIndexed { i, rowView ->
                val shown = browseRowMatches(browse, i, selectedFilterColIndex.element, selectedFilterOperator.element, filter)
                rowView.visibility = if (shown) View.VISIBLE else View.GONE
            }
            // Rows that are now hidden leave the selection, so the reported value never includes a
            // hidden row.
            selectedIndices.retainAll { rowViews[it].visibility == View.VISIBLE }
            if (browse.enableSelecting && browse.selectFirstRow && selectedIndices.isEmpty()) {
                // Follows the displayed order, so after sorting it picks the top shown row, not
                // the lowest index.
                order.firstOrNull { rowViews[it].visibility == View.VISIBLE }?.let {
                    selectedIndices.add(it)
                    focusedRowIndex.element = it
                }
            }
            updateRowSelectionUI()
        }

        // A click always moves the focus outline; it changes the selection only when selecting is
        // enabled.
        rowViews.forEachIndexed { i, rowView ->
            rowView.setOnClickListener {
                focusedRowIndex.element = i
                if (browse.enableSelecting) {
                    if (browse.multiSelect) {
                        // remove returns false when the row was not selected, and then it is
                        // added: a toggle.
                        if (!selectedIndices.remove(i)) selectedIndices.add(i)
                    } else {
                        selectedIndices.clear()
                        selectedIndices.add(i)
                    }
                }
                updateRowSelectionUI()
            }
            // Keyboard focus selects the row in single-select mode only; in multi-select it only
            // moves the outline.
            rowView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    focusedRowIndex.element = i
                    if (browse.enableSelecting && !browse.multiSelect) {
                        selectedIndices.clear()
                        selectedIndices.add(i)
                    }
                    updateRowSelectionUI()
                }
            }
        }
        // Clicking the current sort column flips the direction; clicking another column sorts it
        // ascending.
        if (browse.enableSorting) {
            headerViews.forEachIndexed { k, tv ->
                tv.setOnClickListener {
                    val c = visibleColumns[k]
                    if (sortColumn == c) sortAscending = !sortAscending else {
                        sortColumn = c
                        sortAscending = true
                    }
                    applySort()
                }
            }
        }
        // Each edit of the filter text re-filters the rows at once.
        filterInput?.doAfterTextChanged { applyFilter() }
        updateRowSelectionUIRef.element = { updateRowSelectionUI() }
        // Focus goes to the focused row if it is shown, else to the first shown row in displayed
        // order. The delegate returns false when no row is shown.
        focusDelegate.element = {
            val target = rowViews.getOrNull(focusedRowIndex.element)?.takeIf { it.visibility == View.VISIBLE }
                ?: order.map { rowViews[it] }.firstOrNull { it.visibility == View.VISIBLE }
            target?.requestFocus() ?: false
        }
        // Sort before filter: applyFilter uses order to choose the first row for SelectFirstRow.
        applySort()
        applyFilter()

        // Buttons
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        fun addBrowseButton(text: String?, icon: Int?, eventType: String) {
            // An icon gives an ImageButton with the text as its description; without an icon a
            // text button is made.
            val button: View = if (icon != null) {
                ImageButton(context).apply {
                    setImageResource(icon)
                    contentDescription = text
                }
            } else {
                android.widget.Button(context).apply { this.text = text }
            }
            styleButton(button)
            button.setOnClickListener { fireBrowse(eventType) }
            val margin = dpToPx(AppTheme.Dimens.ELEMENT_MARGIN_DP)
            // Buttons share the row width equally, each with the standard margin on every side.
            buttons.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(margin, margin, margin, margin) })
        }
        // Buttons always appear in this fixed order, whatever order the flags arrive in.
        if (browse.navPrev) addBrowseButton("◀", null, "browse_prev")
        if (browse.buttonOk) addBrowseButton("OK", R.drawable.ic_check, "browse_ok")
        if (browse.buttonNew) addBrowseButton("Nový", R.drawable.ic_add, "browse_new")
        if (browse.buttonDelete) addBrowseButton("Smazat", R.drawable.ic_delete, "browse_delete")
        if (browse.buttonCustom) addBrowseButton(browse.buttonCustomLabel ?: "…", null, "browse_custom")
        // DynamicFormActivity sends form_closed with an empty object id
        if (browse.buttonCancel) addBrowseButton("Zrušit", R.drawable.ic_close, "form_closed")
        if (browse.navNext) addBrowseButton("▶", null, "browse_next")
        // The button row is added only when at least one button exists.
        if (buttons.childCount > 0) content.addView(buttons)
        return container
    }

    /** Cells of a System.Byte[] column are masked with the placeholder text. */
    private fun browseCell(column: BrowseColumn, value: String): TextView = TextView(context).apply {
        textSize = AppTheme.Dimens.TEXT_SIZE_SP
        // Only this exact type (ignoring case) is masked; the real value is not shown at all.
        if (column.dataType.equals("System.Byte[]", ignoreCase = true)) {
            text = context.getString(R.string.placeholder_text)
            setTextColor(AppTheme.Colors.placeholderText())
            setBackgroundColor(AppTheme.Colors.placeholderBackground())
        } else {
            text = value
            setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
        }
        gravity = if (isNumericColumn(column)) Gravity.END else Gravity.START
        // A cell shows at most two lines, cut with an ellipsis at the end.
        maxLines = 2
        ellipsize = android.text.TextUtils.TruncateAt.END
    }

    // ===== Shared helpers =====

    private fun captionView(text: String?): TextView = TextView(context).apply {
        this.text = text
        textSize = AppTheme.Dimens.TEXT_SIZE_SP
        typeface = AppTheme.Typography.LABEL_TYPEFACE
        setTextColor(AppTheme.Colors.textHeader(isDarkMode))
        val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        setPadding(h, 0, h, 0)
    }

    /**
     * Sets only text size and colours; background and padding are left to the caller.
     */
    private fun styleText(et: EditText) {
        et.textSize = AppTheme.Dimens.TEXT_SIZE_SP
        et.setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
        et.setHintTextColor(AppTheme.Colors.textHint(isDarkMode))
        et.highlightColor = AppTheme.Colors.textHighlight(isDarkMode)
    }

    private fun padInput(view: View) {
        val h = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        val v = dpToPx(AppTheme.Dimens.ELEMENT_PADDING_VERTICAL_DP)
        view.setPadding(h, v, h, v)
    }

    /**
     * Unlike applyStandardInputStyle, this border does not react to focus.
     */
    private fun plainBorder(valid: Boolean, enabled: Boolean): GradientDrawable = GradientDrawable().apply {
        cornerRadius = dpToPx(AppTheme.Dimens.CORNER_RADIUS_DP).toFloat()
        setColor(if (enabled) AppTheme.Colors.inputBackgroundNormal(isDarkMode) else AppTheme.Colors.disabledBackground(isDarkMode))
        setStroke(
            dpToPx(AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP),
            if (valid) AppTheme.Colors.inputBorder(isDarkMode) else Color.parseColor(AppTheme.Colors.COLOR_ERROR_HEX)
        )
    }

    private fun styleButton(button: View) {
        fun shape(color: Int) = GradientDrawable().apply {
            setColor(color)
            cornerRadius = dpToPx(AppTheme.Dimens.CORNER_RADIUS_DP).toFloat()
            setStroke(dpToPx(AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP), AppTheme.Colors.buttonBorder(isDarkMode))
        }
        // StateListDrawable uses the first matching state in the order added, so disabled wins
        // over pressed and pressed over focused. The empty state set is the default.
        button.background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), shape(AppTheme.Colors.disabledBackground(isDarkMode)))
            addState(intArrayOf(android.R.attr.state_pressed), shape(AppTheme.Colors.buttonBackgroundFocus(isDarkMode)))
            addState(intArrayOf(android.R.attr.state_focused), shape(AppTheme.Colors.buttonBackgroundFocus(isDarkMode)))
            addState(intArrayOf(), shape(AppTheme.Colors.buttonBackgroundNormal(isDarkMode)))
        }
        // Only text buttons get text styling; an ImageButton is not a TextView and keeps its icon.
        if (button is TextView) {
            button.isAllCaps = false
            button.textSize = AppTheme.Dimens.TEXT_SIZE_SP
            button.setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
        }
        padInput(button)
    }

    /**
     * Runs [action] once per Enter key or IME Done/Next/Go; both halves of the Enter key are
     * consumed.
     */
    private fun onConfirm(et: EditText, action: () -> Unit) {
        // A soft keyboard action arrives with a null event. Done, Next and Go run the action and
        // are consumed; other actions, such as Search or Send, return false and run nothing.
        et.setOnEditorActionListener { _, actionId, event ->
            if (event == null) {
                val confirm = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO
                if (confirm) action()
                confirm
            } else if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) action()
                true
            } else false
        }
    }

    /**
     * An empty or malformed colour gives null, so each caller falls back to its theme colour.
     */
    private fun parseColor(hex: String?): Int? =
        if (hex.isNullOrEmpty()) null else try { Color.parseColor(hex) } catch (e: IllegalArgumentException) { null }

    // 🖊️ Kreslicí plocha pro Canvas; tah nepustí nadřazený scroll
    private class DrawingPadView(context: Context, private val paint: Paint) : View(context) {
        private val path = Path()

        /**
         * The whole path drawn so far is redrawn on each invalidate.
         */
        override fun onDraw(canvas: android.graphics.Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }

        /**
         * DOWN starts a new subpath at the finger, and MOVE adds a straight segment to the new
         * point. Other actions are consumed without a redraw. Returning true on DOWN keeps the
         * gesture's later events coming to this view.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Asked again on each DOWN, because the request lasts only for the current
                    // gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    path.moveTo(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
                else -> return true
            }
            invalidate()
            return true
        }
    }

    companion object {
        /**
         * Labels for the operator spinner; an operator missing from this map is shown by its enum
         * name.
         */
        private val OPERATOR_LABELS = mapOf(
            FilterOperators.Equal to "=",
            FilterOperators.NotEqual to "≠",
            FilterOperators.GreaterThan to ">",
            FilterOperators.GreaterThanOrEqual to "≥",
            FilterOperators.LessThanOrEqual to "≤",
            FilterOperators.LessThan to "<",
            FilterOperators.Contains to "obsahuje",
            FilterOperators.DoesNotContain to "neobsahuje",
            FilterOperators.DoesNotStartWith to "nezačíná",
            FilterOperators.StartsWith to "začíná"
        )
    }
}

/**
 * Matched exactly, case included, against a column's dataType.
 */
private val NUMERIC_DATA_TYPES = setOf(
    "System.Byte", "System.SByte", "System.Int16", "System.Int32", "System.Int64", "System.UInt16",
    "System.UInt32", "System.UInt64", "System.Decimal", "System.Double", "System.Single"
)

/** Operators offered for columns that are not System.String. */
private val COMPARISON_OPERATORS = setOf(
    FilterOperators.Equal, FilterOperators.NotEqual, FilterOperators.GreaterThan,
    FilterOperators.GreaterThanOrEqual, FilterOperators.LessThanOrEqual, FilterOperators.LessThan
)

/**
 * Either type "Number" (ignoring case) or a listed data type makes a column numeric: aligned to
 * the end and sorted and filtered as numbers.
 */
private fun isNumericColumn(column: BrowseColumn): Boolean =
    column.type.equals("Number", ignoreCase = true) || column.dataType in NUMERIC_DATA_TYPES

/** Numeric columns compare as numbers (a decimal comma is accepted), the others as text ignoring case. */
private fun compareCells(a: String, b: String, numeric: Boolean): Int =
    if (numeric) compareValues(a.replace(',', '.').toDoubleOrNull(), b.replace(',', '.').toDoubleOrNull())
    else a.compareTo(b, ignoreCase = true)

/** An empty filter or no filter column shows every row; text operators ignore case. */
private fun browseRowMatches(browse: Browse, rowIndex: Int, colIndex: Int, op: FilterOperators, filter: String): Boolean {
    if (filter.isEmpty() || colIndex < 0) return true
    // A missing cell is matched as an empty string.
    val cell = browse.rows[rowIndex].values.getOrElse(colIndex) { "" }
    return when (op) {
        FilterOperators.Contains -> cell.contains(filter, ignoreCase = true)
        FilterOperators.DoesNotContain -> !cell.contains(filter, ignoreCase = true)
        FilterOperators.StartsWith -> cell.startsWith(filter, ignoreCase = true)
        FilterOperators.DoesNotStartWith -> !cell.startsWith(filter, ignoreCase = true)
        FilterOperators.Undefined -> true
        else -> {
            // The column's numeric flag decides the comparison. In a numeric column "10" is
            // greater than "9"; as text it is smaller. A value that does not parse becomes null,
            // which compareValues orders before any number.
            val c = compareCells(cell, filter, browse.columns.getOrNull(colIndex)?.let { isNumericColumn(it) } == true)
            // The else branch covers LessThanOrEqual, the only comparison left.
            when (op) {
                FilterOperators.Equal -> c == 0
                FilterOperators.NotEqual -> c != 0
                FilterOperators.GreaterThan -> c > 0
                FilterOperators.GreaterThanOrEqual -> c >= 0
                FilterOperators.LessThan -> c < 0
                else -> c <= 0
            }
        }
    }
}

// ===== Local functions of generate(), called from the helper classes =====

/** The first cell (the key column, visible or not) of each selected row, in row order, joined by commas. */
internal fun generateBrowseGetSelectedValues(selectedIndices: MutableSet<Int>, browse: Browse): String =
    selectedIndices.sorted().mapNotNull { browse.rows.getOrNull(it)?.values?.firstOrNull() }.joinToString(",")

/**
 * Refills the operator spinner: every operator for a string column, only the comparisons
 * otherwise. The current operator stays if still offered, else the first one is taken.
 */
internal fun generateBrowseUpdateOpSpinner(
    currentOperatorKeys: Ref.ObjectRef<List<FilterOperators>>,
    allOperatorKeys: List<FilterOperators>,
    opSpinner: Spinner,
    generator: ViewGenerator,
    selectedFilterOperator: Ref.ObjectRef<FilterOperators>,
    operatorsMap: Map<FilterOperators, String>,
    isStringColumn: Boolean
) {
    // For a non-string column only the six comparisons stay, in the order of allOperatorKeys.
    val keys = if (isStringColumn) allOperatorKeys else allOperatorKeys.filter { it in COMPARISON_OPERATORS }
    currentOperatorKeys.element = keys
    // If the previous operator is no longer offered, the first offered one is taken. Contains
    // under a numeric column becomes the first comparison in enum order.
    if (selectedFilterOperator.element !in keys) selectedFilterOperator.element = keys.firstOrNull() ?: FilterOperators.Undefined
    opSpinner.adapter = SpinnerStringAdapter(keys.map { operatorsMap[it] ?: it.name }, generator, opSpinner.context)
    // coerceAtLeast(0) turns the -1 that indexOf gives for a missing operator into position 0.
    opSpinner.setSelection(keys.indexOf(selectedFilterOperator.element).coerceAtLeast(0), false)
}

/** Invalid (or not yet confirmed after an edit) shows the error colour, confirmed the success colour. */
internal fun generateRichBoxUpdateBorderStyle(
    richBox: RichBox,
    generator: ViewGenerator,
    border: GradientDrawable,
    activeBg: Int,
    borderFocusWidth: Int,
    normalBg: Int,
    borderNormalWidth: Int,
    hasFocus: Boolean
) {
    val dark = generator.isDarkMode
    // Invalid wins over confirmed, and confirmed over focus. A confirmed card keeps its success
    // colour while focused; only the width and background change.
    val color = when {
        !richBox.valid -> Color.parseColor(AppTheme.Colors.COLOR_ERROR_HEX)
        richBox.confirmed -> Color.parseColor(AppTheme.Colors.COLOR_SUCCESS_HEX)
        hasFocus -> AppTheme.Colors.inputBorderFocus(dark)
        else -> AppTheme.Colors.inputBorder(dark)
    }
    // Width and background follow focus alone, whatever colour was chosen.
    border.setStroke(if (hasFocus) borderFocusWidth else borderNormalWidth, color)
    border.setColor(if (hasFocus) activeBg else normalBg)
}

/** Same as the RichBox border, for InputBox fields: invalid shows the error colour. */
internal fun applyStandardInputStyleUpdateBorderStyle(
    currentValid: Ref.BooleanRef,
    generator: ViewGenerator,
    border: GradientDrawable,
    activeBg: Int,
    borderFocusWidth: Int,
    normalBg: Int,
    borderNormalWidth: Int,
    hasFocus: Boolean
) {
    val dark = generator.isDarkMode
    // Colour priority: invalid first, then focus, then the normal border.
    val color = when {
        !currentValid.element -> Color.parseColor(AppTheme.Colors.COLOR_ERROR_HEX)
        hasFocus -> AppTheme.Colors.inputBorderFocus(dark)
        else -> AppTheme.Colors.inputBorder(dark)
    }
    // Width and background follow focus alone, as in the RichBox version.
    border.setStroke(if (hasFocus) borderFocusWidth else borderNormalWidth, color)
    border.setColor(if (hasFocus) activeBg else normalBg)
}
