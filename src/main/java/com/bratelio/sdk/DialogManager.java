/*
 * Keeps one shared ProgressDialogHolder and dismisses its dialog when one exists and is showing.
 * Any exception the dismissal throws is swallowed.
 */
package com.bratelio.sdk;

final class DialogManager {

    public static void dismissDialog() {
        ProgressDialogHolder holder = DialogManager.getDialogHolder();
        if((holder.dialog != null) && holder.dialog.isShowing()){
            try {
                holder.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private static ProgressDialogHolder dialogHolder;

    /**
     * The holder is created on first access.
     */
    static synchronized ProgressDialogHolder getDialogHolder() {
        if (dialogHolder == null) {
            dialogHolder = new ProgressDialogHolder();
        }
        return dialogHolder;
    }
}
