/*
 * Recolors Android views for light or dark mode, using colors and dimensions from AppTheme.
 * applyTheme walks a view tree depth-first: cards and TextInputLayouts are styled as containers,
 * all children are recursed into, and then the view itself is matched against widget types in a
 * fixed order and handed to one private styler, so subclasses must be tested before their base
 * classes. applyToAlertDialog styles a dialog's window, buttons and list rows, and keeps styling
 * rows added later. createThemedAdapter builds an ArrayAdapter whose rows use the same colors and
 * whose filter never hides items.
 */
package cz.teltevio.app.util

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cz.teltevio.app.R
import cz.teltevio.app.form.AppTheme
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import com.google.android.material.navigation.NavigationView

object ThemeApplicator {

    /**
     * Runs the EditText styling first, then replaces the popup list background with a solid
     * dropdown color.
     */
    private fun applyToAutoCompleteTextView(actv: AutoCompleteTextView, isDarkMode: Boolean) {
        applyToEditText(actv, isDarkMode)

        val bgDropdown = AppTheme.Colors.dropdownBackground(isDarkMode)
        actv.setDropDownBackgroundDrawable(ColorDrawable(bgDropdown))
    }

    /**
     * Tints the Material background rather than replacing it, so the button keeps its own shape
     * drawable with the radius and stroke set below. ColorStateList takes the first row whose
     * states match, so pressed and focused both resolve to the focus color, and the empty default
     * row must stay last.
     */
    private fun applyToButton(button: MaterialButton, isDarkMode: Boolean) {
        val btnBgColor = AppTheme.Colors.buttonBackgroundNormal(isDarkMode)
        val focusColor = AppTheme.Colors.buttonBackgroundFocus(isDarkMode)
        val textColor = AppTheme.Colors.textPrimary(isDarkMode)
        val strokeColor = AppTheme.Colors.buttonBorder(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        )
        val colors = intArrayOf(focusColor, focusColor, btnBgColor)
        button.backgroundTintList = ColorStateList(states, colors)
        
        button.setTextColor(textColor)
        button.iconTint = ColorStateList.valueOf(textColor)
        
        // 6dp corner radius
        button.cornerRadius = dpToPx(button.context, AppTheme.Dimens.CORNER_RADIUS_DP)
        button.strokeColor = ColorStateList.valueOf(strokeColor)
        button.strokeWidth = dpToPx(button.context, AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP)
        
        // Remove internal insets and minimum heights
        button.insetTop = 0
        button.insetBottom = 0
        // minHeight is the TextView limit and minimumHeight the View limit; both are cleared so
        // the padding below alone decides the height.
        button.minHeight = 0
        button.minimumHeight = 0

        // Padding from AppTheme
        val paddingH = dpToPx(button.context, AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        val paddingV = dpToPx(button.context, AppTheme.Dimens.ELEMENT_PADDING_VERTICAL_DP)
        button.setPadding(paddingH, paddingV, paddingH, paddingV)
    }

    /**
     * The stroke color has no visible effect while the stroke width is zero; raising the width
     * would show an outline in the input-border color.
     */
    private fun applyToCardView(card: MaterialCardView, isDarkMode: Boolean) {
        val bgColor = AppTheme.Colors.surfaceBackground(isDarkMode)
        card.setCardBackgroundColor(bgColor)
        
        val borderColor = AppTheme.Colors.inputBorder(isDarkMode)
        card.strokeColor = borderColor
        card.strokeWidth = 0 // Border hidden
    }

    /**
     * Checked boxes get the active color, every other state the inactive one.
     */
    private fun applyToCheckBox(checkBox: CheckBox, isDarkMode: Boolean) {
        val activeColor = AppTheme.Colors.controlActive(isDarkMode)
        val inactiveColor = AppTheme.Colors.controlInactive(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(activeColor, inactiveColor)
        checkBox.buttonTintList = ColorStateList(states, colors)
    }

    /**
     * SRC_IN keeps the check mark's shape and alpha but replaces its colors with the tint. The
     * same checked/unchecked list also tints compound drawables, so both follow the checked state;
     * the text color does not change with it.
     */
    private fun applyToCheckedTextView(checkedTextView: CheckedTextView, isDarkMode: Boolean) {
        val activeColor = AppTheme.Colors.controlActive(isDarkMode)
        val inactiveColor = AppTheme.Colors.controlInactive(isDarkMode)
        val textPrimary = AppTheme.Colors.textPrimary(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(activeColor, inactiveColor)

        checkedTextView.checkMarkTintList = ColorStateList(states, colors)
        checkedTextView.checkMarkTintMode = PorterDuff.Mode.SRC_IN

        checkedTextView.compoundDrawableTintList = ColorStateList(states, colors)

        checkedTextView.setTextColor(textPrimary)
    }

    /**
     * The background tint colors the field's underline or box drawable: the focus color while
     * focused, the normal border color otherwise. AutoCompleteTextView reuses this styling.
     */
    private fun applyToEditText(editText: EditText, isDarkMode: Boolean) {
        val borderColor = AppTheme.Colors.inputBorder(isDarkMode)
        val focusColor = AppTheme.Colors.inputBorderFocus(isDarkMode)
        val textColor = AppTheme.Colors.textPrimary(isDarkMode)
        val hintColor = AppTheme.Colors.textHint(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        )
        val colors = intArrayOf(focusColor, borderColor)
        editText.backgroundTintList = ColorStateList(states, colors)

        editText.setTextColor(textColor)
        editText.setHintTextColor(hintColor)
        editText.highlightColor = AppTheme.Colors.textHighlight(isDarkMode)

    }

    /**
     * The background uses the active control color; icon and ripple stay white in both modes.
     */
    private fun applyToFab(fab: FloatingActionButton, isDarkMode: Boolean) {
        val bgColor = AppTheme.Colors.controlActive(isDarkMode)
        val iconColor = Color.WHITE

        fab.backgroundTintList = ColorStateList.valueOf(bgColor)
        fab.imageTintList = ColorStateList.valueOf(iconColor)
        
        // White ripple
        fab.setRippleColor(ColorStateList.valueOf(Color.WHITE))
    }

    private fun applyToImageButton(imageButton: ImageButton, isDarkMode: Boolean) {
        // Icons use the secondary text color
        val iconColor = AppTheme.Colors.textSecondary(isDarkMode)
        imageButton.imageTintList = ColorStateList.valueOf(iconColor)
    }

    /**
     * Checked menu items show icon and text in the active color; unchecked items use the secondary
     * text color.
     */
    private fun applyToNavigationView(navView: NavigationView, isDarkMode: Boolean) {
        val activeColor = AppTheme.Colors.controlActive(isDarkMode)
        val inactiveColor = AppTheme.Colors.textSecondary(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(activeColor, inactiveColor)
        val colorStateList = ColorStateList(states, colors)

        navView.setItemIconTintList(colorStateList)
        navView.setItemTextColor(colorStateList)
    }

    /**
     * Same checked/unchecked scheme as the checkbox, applied to the radio circle.
     */
    private fun applyToRadioButton(radio: RadioButton, isDarkMode: Boolean) {
        val activeColor = AppTheme.Colors.controlActive(isDarkMode)
        val inactiveColor = AppTheme.Colors.controlInactive(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val colors = intArrayOf(activeColor, inactiveColor)
        radio.buttonTintList = ColorStateList(states, colors)
    }

    /**
     * Plain Buttons get their background replaced by a built StateListDrawable of three rounded
     * rectangles; pressed and focused use the focus fill and the wider focus stroke.
     */
    private fun applyToStandardButton(button: Button, isDarkMode: Boolean) {
        val context = button.context
        
        val btnBgColor = AppTheme.Colors.buttonBackgroundNormal(isDarkMode)
        val focusColor = AppTheme.Colors.buttonBackgroundFocus(isDarkMode)
        val textColor = AppTheme.Colors.textPrimary(isDarkMode)
        val strokeColor = AppTheme.Colors.buttonBorder(isDarkMode)
        
        // GradientDrawable takes a float radius, so the whole-pixel value is converted.
        val radius = dpToPx(context, AppTheme.Dimens.CORNER_RADIUS_DP).toFloat()
        val strokeWidth = dpToPx(context, AppTheme.Dimens.BORDER_WIDTH_NORMAL_DP)
        val strokeWidthFocus = dpToPx(context, AppTheme.Dimens.BORDER_WIDTH_FOCUS_DP)

        // Normal state
        val normalShape = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(btnBgColor)
            setStroke(strokeWidth, strokeColor)
        }

        // Focused state
        val focusedShape = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(focusColor)
            setStroke(strokeWidthFocus, strokeColor)
        }
        
         // Pressed state
         val pressedShape = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(focusColor)
            setStroke(strokeWidthFocus, strokeColor)
        }

        // StateListDrawable returns the first matching entry, so a button that is both pressed and
        // focused shows pressedShape, and the catch-all empty state must be added last.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedShape)
            addState(intArrayOf(android.R.attr.state_focused), focusedShape)
            addState(intArrayOf(), normalShape)
        }

        button.background = stateListDrawable
        button.setTextColor(textColor)
        // Removing the state list animator and the elevation drops the default raised shadow and
        // its press animation, leaving only the drawn stroke.
        button.stateListAnimator = null
        button.elevation = 0f
        button.minHeight = 0
        button.minimumHeight = 0
        
        // Explicitly set padding for Button class
        val paddingH = dpToPx(context, AppTheme.Dimens.ELEMENT_PADDING_HORIZONTAL_DP)
        val paddingV = dpToPx(context, AppTheme.Dimens.ELEMENT_PADDING_VERTICAL_DP)
        button.setPadding(paddingH, paddingV, paddingH, paddingV)
    }

    /**
     * Takes View because Switch and SwitchCompat share no base type with thumb and track tints;
     * the caller passes either.
     */
    private fun applyToSwitch(switch: View, isDarkMode: Boolean) {
        // Turning off Material theme colors keeps SwitchMaterial from setting its own thumb and
        // track tints over the ones below.
        if (switch is com.google.android.material.switchmaterial.SwitchMaterial) {
            switch.setUseMaterialThemeColors(false)
        }

        val activeColor = AppTheme.Colors.controlActive(isDarkMode)
        val inactiveColor = AppTheme.Colors.controlInactive(isDarkMode)
        // Alpha 128 out of 255 is about half opacity; for example, 0xFF808080 becomes 0x80808080.
        // Tracks are semi-transparent in both states, while thumbs stay opaque.
        val inactiveColorTransparent = ColorUtils.setAlphaComponent(inactiveColor, 128)

        val thumbStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val thumbColors = intArrayOf(activeColor, inactiveColor)
        val thumbColorStateList = ColorStateList(thumbStates, thumbColors)

        val trackStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        val trackColors = intArrayOf(
            ColorUtils.setAlphaComponent(activeColor, 128),
            inactiveColorTransparent
        )
        val trackColorStateList = ColorStateList(trackStates, trackColors)

        // SwitchMaterial is a SwitchCompat, so it takes this branch.
        if (switch is SwitchCompat) {
            switch.thumbTintList = thumbColorStateList
            switch.trackTintList = trackColorStateList
            switch.thumbTintMode = PorterDuff.Mode.SRC_IN
            switch.trackTintMode = PorterDuff.Mode.SRC_IN

            // mutate() gives this switch its own drawable state, so tinting does not recolor other
            // switches that share the same resource drawable; the tint is set on the drawable
            // itself as well as through the view's tint list.
            switch.thumbDrawable?.let { drawable ->
                val mutated = drawable.mutate()
                mutated.setTintList(thumbColorStateList)
                mutated.setTintMode(PorterDuff.Mode.SRC_IN)
                switch.thumbDrawable = mutated
            }
            switch.trackDrawable?.let { drawable ->
                val mutated = drawable.mutate()
                mutated.setTintList(trackColorStateList)
                mutated.setTintMode(PorterDuff.Mode.SRC_IN)
                switch.trackDrawable = mutated
            }
        } else if (switch is Switch) {
            switch.thumbTintList = thumbColorStateList
            switch.trackTintList = trackColorStateList
        }
    }

    /**
     * The outline uses the accent while focused and the border color otherwise.
     * defaultHintTextColor colors the hint at rest, and setHintTextColor colors the floating hint,
     * which takes the accent; helper text shares the hint color.
     */
    private fun applyToTextInputLayout(til: TextInputLayout, isDarkMode: Boolean) {
        val outlineColor = AppTheme.Colors.inputBorder(isDarkMode)
        val outlineAccent = AppTheme.Colors.inputBorderFocus(isDarkMode)
        val hintColor = AppTheme.Colors.textHint(isDarkMode)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        )
        val colors = intArrayOf(outlineAccent, outlineColor)
        
        til.setBoxStrokeColorStateList(ColorStateList(states, colors))
        til.defaultHintTextColor = ColorStateList.valueOf(hintColor)
        til.setHintTextColor(ColorStateList.valueOf(outlineAccent))
        til.setHelperTextColor(ColorStateList.valueOf(hintColor))
        til.setEndIconTintList(ColorStateList.valueOf(AppTheme.Colors.controlActive(isDarkMode)))
    }

    /**
     * Only the view id decides the color: the toolbar title uses the toolbar content color,
     * summary rows use the secondary color, and titles and all other text use the primary color.
     */
    private fun applyToTextView(textView: TextView, isDarkMode: Boolean) {
        when (textView.id) {
             R.id.toolbar_title_text -> textView.setTextColor(AppTheme.Colors.toolbarContent(isDarkMode))
             android.R.id.summary -> textView.setTextColor(AppTheme.Colors.textSecondary(isDarkMode))
             android.R.id.title -> textView.setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
             else -> textView.setTextColor(AppTheme.Colors.textPrimary(isDarkMode))
        }
    }

    /**
     * applyDimension multiplies by the display density, and toInt truncates: 6 dp at density 2.625
     * is 15.75, which becomes 15 px.
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Containers get their card or TextInputLayout styling, then all children are styled, and only
     * after that is the view itself matched to one widget styler.
     */
    fun applyTheme(view: View, isDarkMode: Boolean) {
        // MaterialCardView is a CardView, so it is checked first; neither branch returns, so cards
        // still go on to their children.
        if (view is MaterialCardView) {
             applyToCardView(view, isDarkMode)
        } else if (view is CardView) {
            view.setCardBackgroundColor(AppTheme.Colors.surfaceBackground(isDarkMode))
        }

        if (view is ViewGroup) {
            if (view is TextInputLayout) {
                applyToTextInputLayout(view, isDarkMode)
            }
            for (child in view.children) {
                applyTheme(child, isDarkMode)
            }
        }

        // Each branch returns, so a view gets one styler. The order follows inheritance: CheckBox,
        // RadioButton and MaterialButton are Buttons, AutoCompleteTextView is an EditText,
        // FloatingActionButton is an ImageButton, and most listed widgets are TextViews, so each
        // subclass must be tested before its base class.
        if (view is Switch || view is SwitchCompat) {
             applyToSwitch(view, isDarkMode)
             return
        } else {
             if (view is CheckBox) {
                 applyToCheckBox(view, isDarkMode)
                 return
             }
             if (view is RadioButton) {
                 applyToRadioButton(view, isDarkMode)
                 return
             }
             if (view is CheckedTextView) {
                 applyToCheckedTextView(view, isDarkMode)
                 return
             }

             if (view is FloatingActionButton) {
                 applyToFab(view, isDarkMode)
                 return
             } 
             
             if (view is com.google.android.material.button.MaterialButton) {
                 applyToButton(view, isDarkMode)
                 return
             }

             if (view is Button) {
                 applyToStandardButton(view, isDarkMode)
                 return
             }

             if (view is AutoCompleteTextView) {
                 applyToAutoCompleteTextView(view, isDarkMode)
                 return 
             }

             if (view is TextInputEditText) {
                 applyToEditText(view, isDarkMode)
                 return
             }
             
             if (view is AppCompatEditText) {
                 applyToEditText(view, isDarkMode)
                 return
             }
             
             if (view is EditText) {
                 applyToEditText(view, isDarkMode)
                 return
             }

             if (view is ImageButton) {
                 applyToImageButton(view, isDarkMode)
                 return
             }

             // NavigationView is a ViewGroup, so its children were already styled above; this step
             // only sets the item colors.
             if (view is NavigationView) {
                 applyToNavigationView(view, isDarkMode)
                 return
             }
             
             // TextView is the base class of most widgets above, so any other TextView lands here
             // last.
             if (view is TextView) {
                applyToTextView(view, isDarkMode)
             }
        }
    }

    /**
     * getButton returns null until the dialog's content is installed, for example by show(); the
     * null-safe calls then skip those buttons. Button text uses the active control color.
     */
    fun applyToAlertDialog(dialog: AlertDialog, isDarkMode: Boolean) {
        val primaryColor = AppTheme.Colors.controlActive(isDarkMode)
        val bgColor = AppTheme.Colors.surfaceBackground(isDarkMode)
        val textColor = AppTheme.Colors.textPrimary(isDarkMode)

        dialog.window?.setBackgroundDrawable(ColorDrawable(bgColor))
        
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(primaryColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(primaryColor)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(primaryColor)

        // Dialogs without a list have no list view, so only the window and buttons are styled.
        val contentPanel = dialog.listView
        if (contentPanel != null) {
            for (i in 0 until contentPanel.childCount) {
                applyTheme(contentPanel.getChildAt(i), isDarkMode)
            }
            
            // Theme views added to the dialog later as well
            contentPanel.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewRemoved(parent: View?, child: View?) {
                }
                
                // Each row the list attaches, including ones created while scrolling, is styled
                // when it arrives; setting this listener replaces any earlier one on the list
                // view.
                override fun onChildViewAdded(parent: View?, child: View?) {
                    child?.let { applyTheme(it, isDarkMode) }
                }
            })
        }
    }

    /**
     * Dark mode is read from the context once, so the colors stay fixed for the adapter's
     * lifetime.
     */
    fun <T> createThemedAdapter(context: Context, objects: List<T>): ArrayAdapter<T> {
        val isDarkMode = AppTheme.isDarkMode(context)
        
        val textColor = AppTheme.Colors.textPrimary(isDarkMode)
        val dropdownBgColor = AppTheme.Colors.dropdownBackground(isDarkMode)
        
        val verticalPadding = dpToPx(context, AppTheme.Dimens.DROPDOWN_ITEM_PADDING_DP)

        // This is a copy, so the adapter and its filter work on their own list rather than the
        // caller's.
        val items = ArrayList(objects)

        return object : ArrayAdapter<T>(context, R.layout.item_dropdown_compact, items) {

            // Filter that always returns the full list
            private val noOpFilter = object : Filter() {
                // Ignores the typed constraint and returns all items, so an AutoCompleteTextView
                // using this adapter never narrows its dropdown.
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val results = FilterResults()
                    results.values = items
                    results.count = items.size
                    return results
                }

                // The results are not applied; the adapter keeps its list and only redraws.
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    notifyDataSetChanged()
                }
            }
            
            override fun getFilter(): Filter {
                return noOpFilter
            }

            // Dropdown rows get the text color, the background and compact vertical padding; the
            // right padding takes the left value, so each row is symmetric.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                if (view is TextView) {
                    view.setTextColor(textColor)
                    view.setBackgroundColor(dropdownBgColor)
                    view.minHeight = 0
                    view.minimumHeight = 0
                    val paddingLeft = view.paddingLeft
                    view.setPadding(paddingLeft, verticalPadding, paddingLeft, verticalPadding)
                }
                return view
            }

            // The selected-item view keeps its own horizontal padding and background; only the
            // text color and vertical padding change.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                if (view is TextView) {
                    view.setTextColor(textColor)
                    view.minHeight = 0
                    view.minimumHeight = 0
                    view.setPadding(view.paddingLeft, verticalPadding, view.paddingRight, verticalPadding)
                }
                return view
            }
        }
    }

}
