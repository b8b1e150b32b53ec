package com.ixvirex.chuanyin.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.CloudSession;
import com.ixvirex.chuanyin.cloud.FreshAppRunner;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.guidepage.RankCitySettingReminderActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.CloudServer;

@RunWith(FreshAppRunner.class)
public class RankFragmentTest {
    private final CloudServer server = new CloudServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rankTabListsTheRankTheServerComputed() throws Exception {
        server.start();
        String[][] others = {{"13900000002", "9000"}, {"13900000003", "1000"}};
        for (String[] other : others) { // two other users walked today on their phones
            CloudSession.register(server, other[0]);
            JSONObject login = CloudSession.loginElsewhere(other[0], "86100000" + other[0].substring(4));
            CloudSession.post("mcd", "104001", "uid", login.getString("uid"), "imei", "86100000" + other[0].substring(4),
                    "step", other[1], "kilometer", "0", "calories", "0", "week", "0", "month", "0", "subSteps", "[]");
        }
        CloudSession.register(server, "13900000001");
        CloudSession.login("13900000001", "860000000000001");
        Context app = RuntimeEnvironment.getApplication();
        SportSleepItem today = new SportSleepItem(); // what the band gave this phone today
        today.setDate(MainService.getTodayDate());
        today.setStep(4321);
        DataBaseUtil.insertSportSleepData(app, today);
        MainActivity main = CloudSession.startMain();
        View screen = main.getWindow().getDecorView();

        main.findViewById(R.id.rank_layout).performClick();
        final ListView list = (ListView) main.findViewById(R.id.rank_fragment);
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("2", text(screen, R.id.my_rank));
        assertEquals("4321", text(screen, R.id.my_step));
        assertEquals(app.getString(R.string.rank_summary, "50%"), text(screen, R.id.rank_summary));
        String[] names = {"13900000002", "13900000001", "13900000003"};
        String[] steps = {"9000", "4321", "1000"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("" + (i + 1), text(row, R.id.rank));
            assertEquals(names[i], text(row, R.id.name));
            assertEquals(steps[i], text(row, R.id.step));
        }
        Intent next = shadowOf(main).getNextStartedActivity(); // no city set yet: the reminder
        while (next != null && !RankCitySettingReminderActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
