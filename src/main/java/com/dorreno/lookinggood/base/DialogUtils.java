/*
 * Static helpers for the app's dialogs and toasts. Two dialogs are kept in static fields, a
 * loading spinner and a progress dialog with text. Each is built on the context of the first show
 * call and reused until its dismiss method clears the field, so a later show call with another
 * context reuses the old dialog. The alert, yes/no, confirm and OK dialogs are built new on each
 * call, are not cancelable, and take their look from a themed context wrapper.
 */
package com.dorreno.lookinggood.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorreno.lookinggood.R;

public class DialogUtils {

    /**
     * Package-visible, unlike progressDialog.
     */
    static ProgressDialog loadingDialog;
    private static ProgressDialog progressDialog;


    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next showLoading
        // builds a fresh dialog on its own context.
        loadingDialog = null;
    }

    public static void showLoading(Context context) {
        if (context == null) {
            return;
        }
        // Built once per dismiss cycle; the first call also shows it right away.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            try {

                // Shown before its content view is replaced; a BadTokenException, such as one from
                // a context whose window is gone, is swallowed and setup continues.
                loadingDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // ignored when the window token is not valid
            }
            loadingDialog.setCancelable(false);
            // A transparent window background leaves only the custom layout visible.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setContentView(R.layout.simple_progress_dialog);
        }
        // Covers a dialog that exists but is hidden; a dialog already showing is left alone, so
        // repeated calls have no further effect.
        if (!loadingDialog.isShowing()) {
            try {
                loadingDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // ignored when the window token is not valid
            }
        }
    }



    /**
     * Unlike showLoading, this sets the message and calls show() on every call, and it does not
     * catch BadTokenException.
     */
    public static void showProgress(Context context,String message) {
        if (context != null) {
            // The custom drawable and the non-cancelable settings are applied only when the dialog
            // is first built.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog
                        .setIndeterminateDrawable(ContextCompat.getDrawable(
                                context, R.drawable.customprogressbar));
                // Use custom drawable for Progress Dialog

            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * okListener runs when OK is pressed; back and outside touches cannot dismiss the dialog.
     */
    public static void showAlertDialog(Context context, String msg,
                                       DialogInterface.OnClickListener okListener){
        if(context != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context,R.style.ErrorDialog));
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton("OK", okListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void showYesNoDialog(Context context, String msg,
                                 DialogInterface.OnClickListener poslistener, DialogInterface.OnClickListener neglistener){

        // Uses the support-library builder with AlertDialogStyle, unlike the error-styled
        // framework dialogs here.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                new ContextThemeWrapper(context,R.style.AlertDialogStyle))
                .setMessage(msg)
                .setPositiveButton("YES", poslistener)
                .setNegativeButton("NO",  neglistener)
                .setCancelable(false);

        builder.show();


    }
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared for the same reason as in dismissLoading: the next showProgress then builds a
        // new dialog.
        progressDialog = null;
    }

    public static void showErrorDialog(Context context, String msg){
        if(context != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context,R.style.ErrorDialog));
            builder.setMessage(msg);
            builder.setCancelable(false);
            // A null listener means Close only dismisses the dialog.
            builder.setPositiveButton("Close", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Only the YES action comes from the caller; NO just dismisses.
     */
    public static void showConfirmDialog(Context context, String msg,
                                         DialogInterface.OnClickListener okListener){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                new ContextThemeWrapper(context,R.style.AlertDialogStyle))
                .setMessage(msg)
                .setPositiveButton("YES", okListener)
                .setNegativeButton("NO",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false);

        builder.show();
    }

    public static void showOkDialog(Context context, String msg){
        if(context != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context,R.style.ErrorDialog));
            builder.setMessage(msg);
            builder.setCancelable(false);
            // Same as showErrorDialog, but with an OK button.
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Shows a short toast; a null context is ignored.
     */
    public static void showToast(Context context, String msg){
        if(context != null) {
            Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
        }
    }
}
