/*
 * Builds a dialog that shows the progress_bar layout over a transparent window background. It
 * returns the dialog without showing it, so the caller must show it and later dismiss it.
 */
package com.fenlavia.matmapp.utils

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater

import com.fenlavia.matmapp.R

class ProgressBarDialog {
    companion object {
        fun progressDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            val progressView = LayoutInflater.from(context)
                .inflate(R.layout.progress_bar, null)
            dialog.setContentView(progressView)
            // Back presses and outside taps cannot close it; only an explicit dismiss can.
            dialog.setCancelable(false)
            dialog.window!!
                .setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
            return dialog;
        }
    }
}
