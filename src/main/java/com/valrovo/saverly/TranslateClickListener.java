/*
 * Sends the text in the main fragment's URL field, as plain text, to a separate translator app
 * addressed by package name. If the package manager reports that app missing, it shows an
 * AlertDialog offering install or cancel.
 */
package com.valrovo.saverly;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class TranslateClickListener implements View.OnClickListener {
    final MainActivity.MainFragment owner;

    TranslateClickListener(final MainActivity.MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        try {
            // throws if the translator app is not installed
            MainActivity.MainFragment.appContext.getPackageManager().getApplicationInfo("com.valrovo.instatranslator", 0);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, owner.urlInput.getText().toString());
            // Setting the package sends the intent only to that app, so no chooser appears.
            intent.setPackage("com.valrovo.instatranslator");
            owner.startActivity(intent);
        } catch (final PackageManager.NameNotFoundException e) {
            // The dialog is created before its buttons are set because the cancel listener needs
            // the dialog object itself.
            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.MainFragment.appContext).create();
            dialog.setTitle("InstaTranslator");
            dialog.setMessage(owner.getString(R.string.instatranslator_not_found));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.install), new InstallTranslatorListener(this));
            // The cancel listener is given this dialog so it can cancel it directly.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, owner.getString(R.string.cancel), new CancelDialogListener(this, dialog));
            dialog.show();
        }
    }
}
