/*
 * Mutable holder for one ProgressDialog reference, shared through DialogManager.
 */
package com.bratelio.sdk;

import android.app.ProgressDialog;

final class ProgressDialogHolder {
    ProgressDialog dialog;
}
