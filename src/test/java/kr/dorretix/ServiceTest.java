/*
 * Checks the background service through its status notification, the app's event bus and the
 * drawer: which accounts it shows, how often a failed registration is tried and how a lost network
 * is shown. Failures is registered on the bus and counts the FAILED statuses by account id. Each
 * test waits for an exact count, then stays quiet for a second to show that no further retry
 * comes. The second test restarts SIP between two bad accounts to show that a success gives the
 * retries back.
 */
package kr.dorretix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.RegStatus;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service, and its rule of registration retries: two after a failure, given back by a
 * success.
 */
public class ServiceTest extends AppTestBase {

    /**
     * Records the account ids of the FAILED statuses posted on the app's bus.
     */
    public static class Failures {
        /**
         * Account ids in the order the failures arrived; an id that repeats means the same account
         * failed again.
         */
        final List<Long> ids = new ArrayList<>();

        @Subscribe
        public void onRegStatus(RegStatus status) {
            if (status.getStatus() == RegStatus.FAILED) ids.add(status.getAccId());
        }
    }

    @Test
    public void theNotificationShowsTheAccountsAFailureIsTriedTwiceMoreAndALostNetworkIsShown() {
        MainActivity main = login("1001");
        View notification = notification();
        assertEquals("1001@" + DOMAIN, ((TextView) notification.findViewById(R.id.tv_acc_1)).getText().toString());
        // Green for the registered account, compared by the drawable resource the image was
        // created from.
        assertEquals(R.drawable.bg_indicator_green, image(notification, R.id.iv_status_1));

        Failures failures = new Failures();
        app.getBus().register(failures);
        Drawer.addAccount(main, "1003", "wrong");
        // Three failures: the first attempt plus two retries.
        waitFor("three failures", () -> failures.ids.size() == 3);
        quiet();
        assertEquals(3, failures.ids.size());
        // The first and the third failure carry the same id, so the retries reuse the account
        // rather than adding new ones.
        assertEquals(failures.ids.get(0), failures.ids.get(2));

        // What Android sends when the last network goes.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // No active network plus EXTRA_NO_CONNECTIVITY set to true is the broadcast for having no
        // connection at all.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        RecyclerView list = openDrawer(main);
        // The drawer row joins the account and the network state into one text.
        waitFor("the lost network in the drawer", () -> Drawer.account(list, 0).equals("1001@" + DOMAIN + " No network available"));
        // notification() is called again because each call builds a new snapshot of the
        // notification's view.
        assertEquals(R.drawable.bg_indicator_red, image(notification(), R.id.iv_status_1));
    }

    @Test
    public void aSuccessGivesTheTwoRetriesBack() {
        MainActivity main = login("1001");
        Failures failures = new Failures();
        app.getBus().register(failures);
        Drawer.addAccount(main, "1003", "wrong");
        waitFor("three failures", () -> failures.ids.size() == 3);

        // A SIP restart (as leaving the settings makes) has the service register its account again.
        long before = app.getAccounts().get(0).getId();
        app.getAbtoPhone().restartSip();
        // A new account id with REGISTERED status shows that the account was made anew and that
        // the restart succeeded.
        waitFor("the account registered again", () -> app.getAccounts().size() == 1 && app.getAccounts().get(0).getId() != before
                && app.getAccounts().get(0).getStatus().getStatus() == RegStatus.REGISTERED);

        Drawer.addAccount(main, "1004", "wrong");
        // Six failures means another full three for 1004, which comes only if the success gave the
        // retries back.
        waitFor("three more failures", () -> failures.ids.size() == 6);
        quiet();
        assertEquals(6, failures.ids.size());
        // The last failure has a different id from the first, so the second three belong to the
        // new account.
        assertNotEquals(failures.ids.get(0), failures.ids.get(5));
    }

    /**
     * The content of the service's notification, as the status bar shows it.
     */
    private View notification() {
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Picks the notification whose custom view uses the status layout and skips any other
            // notification posted.
            if (notification.contentView != null && notification.contentView.getLayoutId() == R.layout.notification_status) {
                // Inflates the RemoteViews into a real view tree, so its texts and images can be
                // read.
                return notification.contentView.apply(app, new FrameLayout(app));
            }
        }
        throw new AssertionError("no status notification");
    }

    private static int image(View root, int id) {
        // The resource the image's drawable was created from, e.g. R.drawable.bg_indicator_red.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A second of real time for a retry that must not come.
     */
    private static void quiet() {
        // waitFor is polled until a full second of wall time has passed.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }
}
