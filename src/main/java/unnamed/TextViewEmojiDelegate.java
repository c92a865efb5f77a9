/*
 * Routes emoji calls for a TextView to an EmojiTextViewSupport helper, but only once
 * EmojiSupport.instance is set. Otherwise each method returns its input unchanged or does nothing,
 * except setEnabledState, which still records the flag.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class TextViewEmojiDelegate extends EmojiHelperBase {
    /**
     * Its enabled field is what isEnabled reads, whether or not an emoji instance exists.
     */
    public final EmojiTextViewSupport helper;

    public TextViewEmojiDelegate(TextView textView) {
        this.helper = new EmojiTextViewSupport(textView);
    }

    @Override // unnamed.EmojiHelperBase
    public final InputFilter[] getFilters(InputFilter[] filters) {
        // With no instance, the caller's filter array comes back as is, so no emoji filter is
        // added.
        return !(EmojiSupport.instance != null) ? filters : this.helper.getFilters(filters);
    }

    @Override // unnamed.EmojiHelperBase
    public final boolean isEnabled() {
        return this.helper.enabled;
    }

    @Override // unnamed.EmojiHelperBase
    public final void setEnabled(boolean enabled) {
        if (!(EmojiSupport.instance != null)) {
            // Here nothing is stored, so a setEnabled call made before the instance exists leaves
            // isEnabled unchanged.
            return;
        }
        this.helper.setEnabled(enabled);
    }

    @Override // unnamed.EmojiHelperBase
    public final void setEnabledState(boolean enabled) {
        // Without an emoji instance only the flag is stored
        if (!(EmojiSupport.instance != null)) {
            this.helper.enabled = enabled;
        } else {
            this.helper.setEnabledState(enabled);
        }
    }

    @Override // unnamed.EmojiHelperBase
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return !(EmojiSupport.instance != null) ? transformationMethod : this.helper.wrapTransformationMethod(transformationMethod);
    }
}
