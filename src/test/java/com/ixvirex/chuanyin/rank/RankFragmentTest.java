/*
 * Tests the rank tab against the test server. It checks the list and the user's own rank as the
 * server ordered them from today's steps. It checks that a rank reply arriving after the main
 * screen is destroyed is only logged. It also checks that a fragment marked visible before it is
 * attached still loads once its view is created.
 */
package com.ixvirex.chuanyin.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.guidepage.RankCitySettingReminderActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(FreshApp.class)
public class RankFragmentTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();

    @Test
    public void rankTabListsTheRankTheServerComputed() throws Exception {
        String[][] others = {{"13900000002", "9000"}, {"13900000003", "1000"}};
        for (String[] other : others) { // two other users walked today on their phones
            // Each other user's IMEI is a fixed prefix plus the phone number from its fifth digit
            // on: "13900000002" gives "861000000000002".
            String imei = "86100000" + other[0].substring(4);
            AppHost.register(server, other[0]);
            JSONObject login = AppHost.loginElsewhere(other[0], imei);
            // Each other user uploads today's steps with the 104001 request, with every other
            // total at zero.
            AppHost.cloud("mcd", "104001", "uid", login.getString("uid"), "imei", imei,
                    "step", other[1], "kilometer", "0", "calories", "0", "week", "0", "month", "0", "subSteps", "[]");
        }
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        Context app = RuntimeEnvironment.getApplication();
        SportSleepItem today = new SportSleepItem(); // what the band gave this phone today
        today.setDate(MainService.getTodayDate());
        today.setStep(4321);
        // The local row for today holds 4321 steps, which the rank tab reports for this user.
        DataBaseUtil.insertSportSleepData(app, today);
        MainActivity main = AppHost.openMain().get();

        main.findViewById(R.id.rank_layout).performClick();
        ListView list = (ListView) main.findViewById(R.id.rank_fragment);
        // Three rows are the two other users plus this phone.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
        // 9000 > 4321 > 1000, so this user is second.
        assertEquals("2", AppHost.text(main, R.id.my_rank));
        assertEquals("4321", AppHost.text(main, R.id.my_step));
        // With one of the two other users below 4321, the summary is filled with "50%".
        assertEquals(app.getString(R.string.rank_summary, "50%"), AppHost.text(main, R.id.rank_summary));
        String[] names = {"13900000002", AppHost.PHONE, "13900000003"};
        String[] steps = {"9000", "4321", "1000"};
        for (int i = 0; i < 3; i++) {
            // Passing a null convertView makes the adapter build each row fresh.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("" + (i + 1), AppHost.text(row, R.id.rank));
            assertEquals(names[i], AppHost.text(row, R.id.name));
            assertEquals(steps[i], AppHost.text(row, R.id.step));
        }
        // no city set yet: the reminder
        assertNotNull(AppHost.started(RankCitySettingReminderActivity.class));
    }

    @Test
    public void replyAfterTheUserLeftIsDropped() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        // The main screen is opened and fully torn down before any reply is handled.
        AppHost.openMain().pause().stop().destroy();
        // The request is sent with the tab's static handler, so its reply comes back after nothing
        // is shown.
        new VolleyTest().downRankList(RankFragment.mHandler); // the tab's request, answered after leaving
        // The test passes once the reply is logged under "hph" and handling it threw nothing on
        // the looper.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("hph").stream().anyMatch(log -> log.msg.startsWith("rank_result=")));
    }

    @Test
    public void pageShownBeforeItsViewAsksOnceCreated() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        // Here the step count is set directly rather than through a database row.
        Tools.setLocalStep(4321);
        RankFragment rank = new RankFragment();
        rank.setUserVisibleHint(true); // as a pager does for the page it first shows, before adding it
        FragmentActivity host = AppHost.host(rank);
        ListView list = (ListView) host.findViewById(R.id.rank_fragment);
        // Only this user is registered, so the list has exactly one row.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("4321", AppHost.text(host, R.id.my_step));
        assertNotNull(AppHost.started(RankCitySettingReminderActivity.class));
    }
}
