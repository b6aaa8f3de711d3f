/*
 * Robolectric tests drive the pedometer, health-centre, goal and ranking screens against the test
 * server reached through Host. Each test signs in, and most clear or seed the server's step
 * records and profiles through getState() before building an activity and clicking its views.
 * Host.run then gives the app's network calls and refresh timers time to finish, so the assertions
 * can read the views, the shared AppPreferences singleton or the server state. The choose helper
 * plays the system's part when a picker screen returns its answer to the screen that opened it.
 */
package com.prirator.mm.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.common.util.PedometerListener;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.eventdispatch.impl.PedometerManager;
import com.prirator.mm.module.activity.MyHealthCenterActivity;
import com.prirator.mm.module.activity.MyHealthCenterPrivateSetTallActivity;
import com.prirator.mm.module.activity.MyHealthCenterPrivateSetWeightActivity;
import com.prirator.mm.module.activity.MyHealthCenterSetActivity;
import com.prirator.mm.module.activity.MyHealthCenterSetGoalActivity;
import com.prirator.mm.module.activity.MyHealthPedometerActivity;
import com.prirator.mm.module.activity.MyHealthTopRangeActivity;
import com.prirator.mm.module.service.PedometerCounterService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import server.Account;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

    /**
     * Brings the test server up once before any test runs, so the first sign-in has something to
     * talk to. The return value is dropped, and tests call Host.server() again whenever they need
     * its state.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /**
     * Empties the server's step records, so any count or ranking a test checks is built only from
     * the rows that test adds itself.
     */
    private static void clearRecords() throws Exception {
        Host.server().getState().stepRecords.clear();
    }

    /**
     * Puts one step row for account a straight into the server state without going through the
     * app. dayOffset goes to ServerState.date, and callers here pass 0 for the current day and -3
     * for an earlier day. Steps are stored as a string, the distance is kept exactly as passed,
     * and calorie and fat are fixed filler values.
     */
    private static void record(Account a, int dayOffset, int steps, String km) throws Exception {
        JSONObject r = new JSONObject();
        r.put("idNo", a.idNo);
        r.put("date", server.ServerState.date(dayOffset));
        r.put("curStep", String.valueOf(steps));
        r.put("distance", km);
        r.put("calorie", "100");
        r.put("fat", "10");
        Host.server().getState().stepRecords.add(r);
    }

    /** The user picks a row of a chooser; the screen before gets the chooser's answer. */
    private static void choose(android.app.Activity from, Class<?> chooser, int row) throws Exception {
        // The chooser must be the very next activity that from started; the assertion fails here
        // if the click opened a different screen.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(chooser.getName(), intent.getComponent().getClassName());
        // Building the chooser from the same intent gives it the caller's extras, and setup()
        // takes it through create, start and resume before the list is touched.
        android.app.Activity c = Robolectric.buildActivity((Class<android.app.Activity>) chooser, intent).setup().get();
        ListView list = (ListView) c.findViewById(R.id.listView);
        // The click passes the row's freshly inflated view and uses its position as both position
        // and id, so the chooser's item listener runs and sets its result.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The chooser's result code and result intent are handed to from as the system would hand
        // them over, which triggers from's onActivityResult.
        Shadows.shadowOf(from).receiveResult(intent, Shadows.shadowOf(c).getResultCode(), Shadows.shadowOf(c).getResultIntent());
    }

    /** Turning the pedometer on starts counting; accelerometer swings become steps, distance and calories. */
    @Test
    public void countStepsWithPedometerOn() throws Exception {
        Host.signIn();
        // A 300 ms refresh interval lets the screen update several times inside the Host.run(1500)
        // window further down.
        PedometerManager.REFRESH_INTERVAL_MS = 300;
        // A goal of 10 is what the circle progress bar must later report as its maximum, and what
        // the target label must show right after start.
        AppPreferences.getInstance().setTargetStep(10);
        // Counting starts off, so the first click on the status label switches it on and the label
        // assertions line up with that.
        AppPreferences.getInstance().setNeedPedometer(false);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = Shadows.shadowOf(sensors);
        // Adds an accelerometer to the shadow sensor manager, so getDefaultSensor can return one
        // and the counting service has a sensor to listen to.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        MyHealthPedometerActivity screen = Robolectric.buildActivity(MyHealthPedometerActivity.class).setup().get();
        TextView status = (TextView) screen.findViewById(R.id.health_pedometer_status);
        assertEquals("已关闭", status.getText().toString());
        assertEquals("10", ((TextView) screen.findViewById(R.id.pedometer_target_tx)).getText().toString());
        status.performClick();
        assertEquals("已开启", status.getText().toString());
        // Robolectric only records the service start requested by the click. The counting service
        // is therefore built and created by hand from that same intent.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PedometerCounterService.class.getName(), start.getComponent().getClassName());
        PedometerCounterService service = Robolectric.buildService(PedometerCounterService.class, start).create().get();

        // Takes whichever listener the shadow lists last; the test expects the service's listener
        // to be that one.
        SensorEventListener listener = null;
        for (SensorEventListener l : shadowSensors.getListeners()) {
            listener = l;
        }
        // a walk: the phone swings up and down; a step counts at most every 500 ms
        float[] swing = {0, 15, 0, 15, 0, 15, 0, 15};
        // Eight readings alternate between 0 and 15 on the z axis. A 510 ms sleep follows i = 3, 5
        // and 7, so readings 0 to 3 arrive back to back, and the pairs at 4–5 and 6–7 each come
        // after a gap longer than 500 ms. With a step counted at most every 500 ms, this sequence
        // is expected to produce 3 steps.
        for (int i = 0; i < swing.length; i++) {
            SensorEvent e = org.robolectric.shadows.SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, swing[i]}).build();
            listener.onSensorChanged(e);
            if (i >= 3 && i % 2 == 1) {
                Thread.sleep(510);
            }
        }
        // stepCount is a static field on PedometerListener, read directly instead of through the
        // screen.
        assertEquals(3, PedometerListener.stepCount);
        // 1500 ms covers five of the 300 ms refresh intervals set above, so the distance label and
        // the progress bar have caught up with the counter.
        Host.run(1500);
        assertTrue(((TextView) screen.findViewById(R.id.pedometer_distance)).getText().toString().endsWith("公里"));
        com.prirator.mm.common.view.CircleProgressBar progress =
                (com.prirator.mm.common.view.CircleProgressBar) screen.findViewById(R.id.health_pedometer_pb);
        // The progress is the 3 counted steps, measured against the goal of 10 set at the start.
        assertEquals(3, progress.getProgress());
        assertEquals(10, progress.getMaxProgress());

        // Switching off must clear the needPedometer preference. The service was created by hand,
        // so its onDestroy is also called by hand.
        status.performClick();
        assertEquals("已关闭", status.getText().toString());
        assertTrue(!AppPreferences.getInstance().isNeedPedometer());
        service.onDestroy();
    }

    /** The health centre shows the server's profile and the totals of the days counted here; the ranking asks for a nickname first. */
    @Test
    public void seeHealthCentreTotals() throws Exception {
        Account a = Host.signIn();
        clearRecords();
        // With no health profile stored for this account, the centre falls back to the account
        // name and shows the prompt to set up personal information.
        Host.server().getState().stepProfiles.remove(a.idNo);
        MyHealthCenterActivity centre = Robolectric.buildActivity(MyHealthCenterActivity.class).setup().get();
        Host.run(1500);
        assertEquals(a.name, ((TextView) centre.findViewById(R.id.health_center_profile_name)).getText().toString());
        assertEquals("设置个人信息", ((TextView) centre.findViewById(R.id.health_center_user_info)).getText().toString());
        // Only checks that the total-days field is made of digits, not that it holds any
        // particular count.
        assertTrue(((TextView) centre.findViewById(R.id.health_center_total_day)).getText().toString().matches("\\d+"));
        centre.findViewById(R.id.health_center_top_range).performClick(); // no nickname yet: the profile editor
        assertEquals(MyHealthCenterSetActivity.class.getName(),
                Shadows.shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    /** Nickname, height and weight set in the editor reach the server and come back in the centre. */
    @Test
    public void editProfile() throws Exception {
        Robolectric.buildActivity(com.prirator.mm.module.activity.LoadingActivity.class).setup(); // the start fetches the upload address
        Host.run(1500);
        Account a = Host.signIn();
        // Starting with no profile means the editor's first save has no nickname and must be
        // refused.
        Host.server().getState().stepProfiles.remove(a.idNo);
        MyHealthCenterActivity centre = Robolectric.buildActivity(MyHealthCenterActivity.class).setup().get();
        Host.run(1500);
        centre.findViewById(R.id.health_center_user_info).performClick();
        Intent intent = Shadows.shadowOf(centre).getNextStartedActivity();
        MyHealthCenterSetActivity set = Robolectric.buildActivity(MyHealthCenterSetActivity.class, intent).setup().get();
        // Saving with the nickname still empty must produce the nickname toast; the short Host.run
        // lets that toast appear.
        set.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(100);
        assertTrue(ShadowToast.showedToast("请先填写昵称"));
        ((EditText) set.findViewById(R.id.choose_nick_et)).setText("健步走");
        set.findViewById(R.id.choose_tall_rl).performClick();
        // Row 25 of the height chooser is the one the later assertion expects to read as 175cm.
        choose(set, MyHealthCenterPrivateSetTallActivity.class, 25);
        set.findViewById(R.id.choose_weight_rl).performClick();
        // Row 0 of the weight chooser is taken; its text is read back from the view further down
        // instead of being written out here.
        choose(set, MyHealthCenterPrivateSetWeightActivity.class, 0);
        // avatar from the album: the picture chosen there is uploaded
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        set.findViewById(R.id.choose_profile_icon_rl).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        Intent album = Shadows.shadowOf(set).getNextStartedActivity();
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Bimp.drr is a static list of picked picture paths. The test adds the file there and then
        // returns RESULT_OK with no data, standing in for the album screen.
        com.prirator.mm.entity.picselect.Bimp.drr.add(picture.getPath());
        Shadows.shadowOf(set).receiveResult(album, android.app.Activity.RESULT_OK, null);
        Host.run(1500);
        assertTrue(ShadowToast.showedToast("图片上传成功"));
        assertEquals("175cm", ((TextView) set.findViewById(R.id.choose_tall_tv)).getText().toString());
        // The weight label is kept so it can be compared with the summary line the centre shows
        // later.
        String weight = ((TextView) set.findViewById(R.id.choose_weight_tv)).getText().toString();
        set.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertTrue(ShadowToast.showedToast("保存成功"));
        // A successful save also finishes the editor.
        assertTrue(set.isFinishing());
        JSONObject profile = Host.server().getState().stepProfiles.get(a.idNo);
        assertEquals("健步走", profile.getString("nickName"));
        assertEquals("175cm", profile.getString("height"));
        // The portrait URI stored in the profile must be a key in the server's images, which shows
        // the upload reached the server.
        assertTrue(Host.server().getState().images.containsKey(profile.getString("userPortraitUri")));

        // Hands the editor's OK result to the centre under the intent the centre used to start the
        // editor, so the centre reloads the profile.
        Shadows.shadowOf(centre).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        Host.run(1500);
        assertEquals("健步走", ((TextView) centre.findViewById(R.id.health_center_profile_name)).getText().toString());
        assertEquals("身高：175cm  体重：" + weight, ((TextView) centre.findViewById(R.id.health_center_user_info)).getText().toString());
    }

    /** A daily goal chosen from the list shows in the centre and is kept. */
    @Test
    public void setStepGoal() throws Exception {
        Host.signIn();
        MyHealthCenterActivity centre = Robolectric.buildActivity(MyHealthCenterActivity.class).setup().get();
        Host.run(1500);
        centre.findViewById(R.id.health_center_set_target).performClick();
        // Row 7 of the goal list is expected to be 8000. The value must show in the centre and
        // also be stored as the target step count in AppPreferences.
        choose(centre, MyHealthCenterSetGoalActivity.class, 7);
        assertEquals("8000", ((TextView) centre.findViewById(R.id.health_center_set_target_content_tv)).getText().toString());
        assertEquals(8000, AppPreferences.getInstance().getTargetStep());
    }

    /** Rankings of today, the week and the month, computed by the server from everyone's records. */
    @Test
    public void seeStepRankings() throws Exception {
        Account a = Host.signIn();
        // A second account gives the ranking two people to order.
        Account b = new Account();
        b.name = "李四";
        b.idNo = "320102199202022222";
        b.phone = "13900000000";
        Host.server().getState().accounts.add(b);
        clearRecords();
        // Today's rows are a with 3000 steps and b with 5000. a's 9000-step row is three days
        // back, so the day tab counts only the two rows at offset 0.
        record(a, 0, 3000, "2.1");
        record(b, 0, 5000, "3.5");
        record(a, -3, 9000, "6.3");
        MyHealthTopRangeActivity screen = Robolectric.buildActivity(MyHealthTopRangeActivity.class).setup().get();
        Host.run(2000);
        // The day ranking is the fragment tagged "D"; its list and tip text are read from that
        // fragment's own view.
        android.support.v4.app.Fragment day = screen.getSupportFragmentManager().findFragmentByTag("D");
        assertEquals("D", day.getTag());
        ListView list = (ListView) day.getView().findViewById(R.id.top_range_lv);
        // Footer rows are subtracted, so the count covers only the two ranked people.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        // With 5000 steps against 3000, b is the first row.
        assertEquals("李四", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.top_range_name)).getText().toString());
        // The signed-in user, with fewer steps, is reported in second place.
        assertTrue(((TextView) day.getView().findViewById(R.id.fragment_top_range_tips_num)).getText().toString().endsWith("排名 2"));
    }

    /** With a health profile, opening the health centre uploads today's figures, one record a day. */
    @Test
    public void uploadStepData() throws Exception {
        Account a = Host.signIn();
        JSONObject profile = new JSONObject();
        profile.put("nickName", "健步走");
        profile.put("height", "170cm");
        profile.put("weight", "60kg");
        Host.server().getState().stepProfiles.put(a.idNo, profile);
        AppPreferences.getInstance().saveBodyMetrics(60, 170); // the profile as saved on this device
        clearRecords();
        // Counting starts off so that the click below switches it on.
        AppPreferences.getInstance().setNeedPedometer(false);
        MyHealthPedometerActivity screen = Robolectric.buildActivity(MyHealthPedometerActivity.class).setup().get();
        screen.findViewById(R.id.health_pedometer_status).performClick(); // counting on: today's row is sampled
        Host.run(500);
        // The centre is opened twice, yet the server must end up with a single row for today: the
        // second opening must not add another row for the same day.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(MyHealthCenterActivity.class).setup();
            Host.run(1500);
        }
        int mine = 0;
        for (JSONObject r : Host.server().getState().stepRecords) {
            if (a.idNo.equals(r.getString("idNo"))) {
                mine++;
                assertEquals(server.ServerState.date(0), r.getString("date"));
                // The height in the uploaded row is "170", matching the value saved on the device
                // with saveBodyMetrics, not the profile's "170cm".
                assertEquals("170", r.getString("height"));
            }
        }
        assertEquals(1, mine);
        // Turns counting back off, the same starting state the other tests set before they click.
        screen.findViewById(R.id.health_pedometer_status).performClick();
    }
}
