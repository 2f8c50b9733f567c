/*
 * Builds and shows system alert dialogs with a title, a message and two buttons, logging the tag
 * first. The single instance holds one choice handler. Each button click reads whatever handler is
 * set at that moment, so a handler set after showing, or one replaced by a later caller, is the
 * one that gets the click.
 */
package com.obbedex.ft_tipsdialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dratetor.router.internal.Debugger;

/**
 * Two-button tips dialogs; the buttons call the choice handler set last.
 */
public class TipsDialogUtil {
    private static final TipsDialogUtil INSTANCE = new TipsDialogUtil();

    private ChoiceButton choiceButton;

    public static TipsDialogUtil getInstance() {
        return INSTANCE;
    }

    public interface ChoiceButton {
        void postiveChoice();

        void negativeChoice();
    }

    public void setChoiceButton(ChoiceButton choiceButton) {
        this.choiceButton = choiceButton;
    }

    /** The handler is looked up on click, since callers set it after showing. */
    public void showBaseDialog(Context context, String title, String message, String confirm, String cancel,
                               String tag, boolean cancelable) {
        Debugger.info("show tips dialog " + tag);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirm, (dialog, which) -> {
                    // The field is null until some caller sets it; a click with no handler set
                    // only closes the dialog.
                    if (choiceButton != null) {
                        choiceButton.postiveChoice();
                    }
                })
                .setNegativeButton(cancel, (dialog, which) -> {
                    if (choiceButton != null) {
                        choiceButton.negativeChoice();
                    }
                })
                .show();
    }
}
