/*
 * Tells ListAdapter that rows with the same key code are the same item, and that such a row needs
 * rebinding when its action string differs.
 */
package cz.teltevio.app.settings

import androidx.recyclerview.widget.DiffUtil

class KeyMappingDiffCallback : DiffUtil.ItemCallback<Pair<Int, String>>() {
    override fun areItemsTheSame(
        oldItem: Pair<Int, String>,
        newItem: Pair<Int, String>,
    ): Boolean = oldItem.first == newItem.first

    override fun areContentsTheSame(
        oldItem: Pair<Int, String>,
        newItem: Pair<Int, String>,
    ): Boolean = oldItem.second == newItem.second
}
