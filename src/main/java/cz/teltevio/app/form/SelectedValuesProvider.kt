package cz.teltevio.app.form

// 📦 Pomocná lambda pro načtení vybraných hodnot
internal class SelectedValuesProvider(
    private val selectedIndices: MutableSet<Int>,
    private val browse: Browse
) : () -> String {
    /**
     * Reads selectedIndices on each call, so the result reflects the current selection.
     */
    override fun invoke(): String = generateBrowseGetSelectedValues(selectedIndices, browse)
}
