/*
 * Shows a dialog that waits for one hardware key press, hands that key code to the parent fragment
 * manager as a fragment result under REQUEST_KEY, and then closes. To receive the code, the caller
 * must listen for REQUEST_KEY on the same fragment manager it shows the dialog with, and read
 * RESULT_KEY_CODE from the bundle.
 */
package cz.teltevio.app.settings

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cz.teltevio.app.databinding.DialogKeyCaptureBinding

class KeyCaptureDialogFragment : DialogFragment() {

    companion object {
        const val REQUEST_KEY = "KeyCaptureRequest"
        const val RESULT_KEY_CODE = "result_keycode"
        const val TAG = "KeyCaptureDialogFragment"

        fun newInstance(): KeyCaptureDialogFragment {
            return KeyCaptureDialogFragment()
        }
    }

    private lateinit var binding: DialogKeyCaptureBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogKeyCaptureBinding.inflate(LayoutInflater.from(context))
        binding.textViewPrompt.text = "Press the desired hardware button..."

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("Waiting for key press...")
            .setView(binding.root)
            .setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode != KeyEvent.KEYCODE_BACK &&
                    keyCode != KeyEvent.KEYCODE_HOME &&
                    keyCode != KeyEvent.KEYCODE_POWER &&
                    keyCode != KeyEvent.KEYCODE_APP_SWITCH
                ) {
                    val result = bundleOf(RESULT_KEY_CODE to keyCode)
                    parentFragmentManager.setFragmentResult(REQUEST_KEY, result)
                    dismiss()
                    true
                } else {
                    false
                }
            }
            .create()

        // The decor view takes focus so that key events reach the key listener as soon as the
        // dialog appears.
        dialog.window?.decorView?.isFocusableInTouchMode = true
        dialog.window?.decorView?.requestFocus()

        return dialog
    }
}
