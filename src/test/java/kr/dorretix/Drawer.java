/*
 * Drives the main screen's drawer through AppTestBase helpers. addAccount chains openDrawer,
 * addRow and submit: it opens the drawer, taps the last row to get the add-account dialog, fills
 * it with the user, password and shared test DOMAIN, and taps Register. account reads one row back
 * as a single string.
 */
package kr.dorretix;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kr.dorretix.activity.MainActivity;

/**
 * Steps in the main screen's drawer that several tests take: reading its account rows (then the
 * add row) and adding an account through the add-account dialog.
 */
final class Drawer {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Drawer() {
    }

    /**
     * The login@domain and status text of an account row.
     */
    static String account(RecyclerView list, int position) {
        View row = AppTestBase.row(list, position);
        // The two texts are joined with one space, so a row reads as the name text, a space, then
        // the status text.
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_status)).getText();
    }

    /**
     * Taps the add row (the last one) and returns the dialog it shows.
     */
    static Dialog addRow(RecyclerView list) {
        // The add row is taken as the last position, item count minus one: two accounts plus the
        // add row give a count of 3 and position 2.
        AppTestBase.click(AppTestBase.row(list, list.getAdapter().getItemCount() - 1));
        return AppTestBase.dialog();
    }

    /**
     * Fills the add-account dialog and taps Register.
     */
    static void submit(Dialog dialog, String user, String password, String domain) {
        ((TextView) dialog.findViewById(R.id.et_username)).setText(user);
        ((TextView) dialog.findViewById(R.id.et_password)).setText(password);
        ((TextView) dialog.findViewById(R.id.et_domain)).setText(domain);
        AppTestBase.click(dialog.findViewById(R.id.b_register));
    }

    /**
     * Adds user at the test server with that password through the drawer.
     */
    static void addAccount(MainActivity main, String user, String password) {
        // Registration is not awaited here, so callers such as KeypadTest wait for the account
        // count themselves before relying on the new account.
        submit(addRow(AppTestBase.openDrawer(main)), user, password, AppTestBase.DOMAIN);
    }
}
