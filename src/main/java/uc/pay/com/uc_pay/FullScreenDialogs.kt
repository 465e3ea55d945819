/*
 * Puts up a non-cancelable dialog that covers the whole screen with translucent black, acting as a
 * blocking overlay. show builds the dialog once and afterwards only redisplays it, while hide
 * dismisses it but keeps it for reuse.
 */
package uc.pay.com.uc_pay

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

class FullScreenDialogs private constructor(private val context: Context) {
    private var dialog: Dialog? = null

    companion object {
        @Volatile
        private var instance: FullScreenDialogs? = null
        fun getInstance(context: Context): FullScreenDialogs {
            // Double-checked locking means only one instance is ever built, and the context passed
            // on that first call is kept from then on.
            return instance ?: synchronized(this) {
                instance ?: FullScreenDialogs(context).also { instance = it }
            }
        }
    }

    fun show() {
        if (dialog == null) {
            dialog = Dialog(context).apply {
                setContentView(FrameLayout(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // The ARGB value has alpha 0x7F over black, so the overlay is about half
                    // opaque.
                    setBackgroundColor(0x7F000000)
                })
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setCancelable(false)
            }
        }
        if (dialog?.isShowing != true) {
            dialog?.show()
        }
    }

    fun hide() {
        dialog?.dismiss()
    }
}
