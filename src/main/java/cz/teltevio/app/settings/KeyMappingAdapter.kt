/*
 * Shows key mappings as rows of key name, arrow and action label, each with a delete button. It
 * takes (keyCode, action) pairs through ListAdapter, and KeyMappingDiffCallback diffs the list
 * changes. Deleting does not change the list here: the row's pair goes to onDeleteClick, and the
 * owner must submit an updated list.
 */
package cz.teltevio.app.settings

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.teltevio.app.databinding.ItemKeyMappingBinding

class KeyMappingAdapter(
    private val onDeleteClick: (Pair<Int, String>) -> Unit,
) : ListAdapter<Pair<Int, String>, KeyMappingAdapter.KeyMappingViewHolder>(KeyMappingDiffCallback()) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): KeyMappingViewHolder {
        val binding =
            ItemKeyMappingBinding.inflate(
                LayoutInflater
                    .from(parent.context),
                parent,
                false,
            )
        return KeyMappingViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: KeyMappingViewHolder,
        position: Int,
    ) {
        holder.bind(getItem(position))
    }

    inner class KeyMappingViewHolder(
        private val binding: ItemKeyMappingBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(mapping: Pair<Int, String>) {
            // keyCodeToString gives the constant's name, for example 24 shows as
            // KEYCODE_VOLUME_UP; an unknown action string shows as Not Assigned.
            val (keyCode, action) = mapping
            val keyText = KeyEvent.keyCodeToString(keyCode)
            val actionText = KeyMapping.getActionName(action)

            binding.textViewMappingInfo.text = "$keyText -> $actionText"

            // The listener captures the pair bound now and is replaced on every rebind, so a
            // recycled row always reports its current mapping.
            binding.buttonDeleteMapping.setOnClickListener {
                onDeleteClick(mapping)
            }
        }
    }
}
