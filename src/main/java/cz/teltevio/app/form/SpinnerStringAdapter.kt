/*
 * Supplies a Spinner's string items as TextViews styled from AppTheme. The text colour follows the
 * generator's dark-mode flag. The closed spinner shows a left-aligned, vertically centred,
 * single-line caption. Dropdown rows get equal padding on all four sides.
 */
package cz.teltevio.app.form

// 📂 Pomocný adaptér pro Spinner se zarovnáním 
internal class SpinnerStringAdapter(
    items: List<String>, 
    private val generator: ViewGenerator,
    context: android.content.Context
) : android.widget.ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {
    
    override fun getDropDownView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
        // Each call builds its row TextView from the adapter's context, then sets the item text,
        // the theme size and colour, and uniform DROPDOWN_ITEM_PADDING_DP padding.
        return (this.context?.let { android.widget.TextView(it) } ?: android.widget.TextView(this.context)).apply {
            text = getItem(position)
            textSize = AppTheme.Dimens.TEXT_SIZE_SP
            setTextColor(AppTheme.Colors.textPrimary(generator.isDarkMode))
            setPadding(
                generator.dpToPx(AppTheme.Dimens.DROPDOWN_ITEM_PADDING_DP),
                generator.dpToPx(AppTheme.Dimens.DROPDOWN_ITEM_PADDING_DP),
                generator.dpToPx(AppTheme.Dimens.DROPDOWN_ITEM_PADDING_DP),
                generator.dpToPx(AppTheme.Dimens.DROPDOWN_ITEM_PADDING_DP)
            )
        }
    }
    
    override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
        return (this.context?.let { android.widget.TextView(it) } ?: android.widget.TextView(this.context)).apply {
            text = getItem(position)
            textSize = AppTheme.Dimens.TEXT_SIZE_SP
            setTextColor(AppTheme.Colors.textPrimary(generator.isDarkMode))
            gravity = android.view.Gravity.START or android.view.Gravity.CENTER_VERTICAL
            // The right padding keeps the caption from running under the spinner's arrow.
            setPadding(0, 0, generator.dpToPx(20), 0) // Prostor pro šipku
            // A single line keeps long captions from growing the height of the closed spinner.
            isSingleLine = true
        }
    }
}
