package cz.teltevio.app.form

import android.content.Context
import android.widget.EditText

// ✏️ Vstupní pole RichBoxu; nese ID RichBoxu jako tag, takže se jeho text odesílá jako hodnota
internal class RichBoxEditText(context: Context) : EditText(context)
