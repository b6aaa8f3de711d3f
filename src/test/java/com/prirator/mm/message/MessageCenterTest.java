/*
 * Drives the message centre, a category's message list, the health tips page and the push receiver
 * under Robolectric against the test server. signInWithMessages gives the signed-in account three
 * known messages, so the counts and list indexes used in the tests are fixed. The tests open
 * screens, click rows and swipe-menu buttons, confirm deletes through confirmDialog, and then
 * check the account's message list as the server holds it. rows strips footer views so that a
 * count means real rows only.
 */
package com.prirator.mm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.activity.HealthTipsActivity;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.MessageCenterActivity;
import com.prirator.mm.module.activity.MessageListActivity;
import com.prirator.mm.module.activity.ReservationOrDiagnoseDetailNewActivity;
import com.prirator.thirdparty.com.baidu.push.service.PushMessageReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.Account;
import server.MessageMethods;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /**
     * Clears the account's messages and adds three in a fixed order: index 0 is reservation F100,
     * index 1 is reservation F101, and index 2 is a report with no flow. Type 2 groups the
     * reservations; a later addMessage lands at index 3.
     */
    private static Account signInWithMessages() throws Exception {
        Account a = Host.signIn();
        a.messages.clear();
        MessageMethods.addMessage(Host.server().getState(), a, 2, "预约成功", "您已预约内科", "F100", "H001");
        MessageMethods.addMessage(Host.server().getState(), a, 2, "预约取消", "您已取消预约", "F101", "H001");
        MessageMethods.addMessage(Host.server().getState(), a, 3, "报告已出", "血常规报告已出", "", "H001");
        return a;
    }

    /** The list's rows, without the no-data footer. */
    private static int rows(ListView list) {
        // getCount includes footer views such as the no-data footer, so these are subtracted.
        return list.getCount() - list.getFooterViewsCount();
    }

    /**
     * Confirms with the right-hand button of the most recently shown dialog, so call it only right
     * after a click that opens one.
     */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_right).performClick();
    }

    /** Categories with their latest message and unread count; swiping a category deletes it whole. */
    @Test
    public void seeCategoriesAndDeleteOne() throws Exception {
        Account a = signInWithMessages();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Host.run(1500);
        ListView list = (ListView) center.findViewById(R.id.lv_msg_center);
        // Only types 2 and 3 are seeded, yet three categories are expected, so the health tips row
        // is shown even with no tips.
        assertEquals(3, rows(list)); // health tips, reservations, reports
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals("我的预约挂号消息", ((TextView) row.findViewById(R.id.tv_msg_index_title)).getText().toString());
        // Both type-2 messages are unread, so the reservation row's unread count is 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_msg_index_unread)).getText().toString());

        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // swipe menu "删除"
        // The delete takes effect only after the confirmation dialog is accepted.
        confirmDialog();
        Host.run(1500);
        // Deleting the category removes both reservation messages, which leaves only the report.
        assertEquals(1, a.messages.size());
        assertEquals(2, rows(list));
    }

    /** A category's list: opening it marks it read, a row opens the reservation, select-delete removes one. */
    @Test
    public void readSelectDeleteAndOpen() throws Exception {
        Account a = signInWithMessages();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Host.run(1500);
        ListView centerList = (ListView) center.findViewById(R.id.lv_msg_center);
        centerList.performItemClick(centerList.getAdapter().getView(1, null, centerList), 1, 0);
        Intent next = Shadows.shadowOf(center).getNextStartedActivity();
        // The reservation category opens its list with FLAG_MESSAGE_TYPE set to 2, the type its
        // messages were added with.
        assertEquals(2, next.getIntExtra("FLAG_MESSAGE_TYPE", -1));

        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, next).setup().get();
        Host.run(1500);
        ListView list = (ListView) screen.findViewById(R.id.lv_msg_info);
        assertEquals(2, rows(list));
        // Merely opening the list sets readFlag "1" on the server for the first reservation.
        assertEquals("1", a.messages.get(0).getString("readFlag"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ReservationOrDiagnoseDetailNewActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 is F100, so its flow is passed to the reservation detail.
        assertEquals("F100", open.getStringExtra("flow"));

        screen.findViewById(R.id.title_descp_btn).performClick();
        // Enters select mode; with nothing checked, delete opens no dialog, so the confirmDialog
        // below gets the dialog from the second delete.
        screen.findViewById(R.id.tv_delete).performClick(); // nothing selected: no dialog
        View item = list.getAdapter().getView(1, null, list);
        ((android.widget.CompoundButton) item.findViewById(R.id.cb_selected)).setChecked(true);
        screen.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        Host.run(1500);
        // Only checked row 1 (F101) is removed, leaving F100 at index 0 and the report.
        assertEquals(2, a.messages.size());
        assertEquals("F100", a.messages.get(0).getString("flow"));
        assertEquals(1, rows(list));
    }

    /** The health tips row opens the tips page, which marks the tips read. */
    @Test
    public void readHealthTips() throws Exception {
        Account a = signInWithMessages();
        // Added after the three seeded messages, so this tip sits at index 3.
        MessageMethods.addMessage(Host.server().getState(), a, 1, "多喝水", "每天八杯水", "", "");
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Host.run(1500);
        ListView list = (ListView) center.findViewById(R.id.lv_msg_center);
        // Row 0 is the health tips category, and it shows its latest tip as its content.
        assertEquals("多喝水", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_msg_index_content)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(HealthTipsActivity.class.getName(), next.getComponent().getClassName());
        HealthTipsActivity tips = Robolectric.buildActivity(HealthTipsActivity.class, next).setup().get();
        Host.run(1500);
        assertEquals("鹿小悠提醒您", ((TextView) tips.findViewById(R.id.tv_title_name)).getText().toString());
        // Index 3 is the tip added above, and opening the tips page marks it read.
        assertEquals("1", a.messages.get(3).getString("readFlag"));
    }

    /** A clicked push notification starts the app at the message centre. */
    @Test
    public void pushNotificationOpensMessageCentre() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // With no current activity, the click has to start the app from LoadingActivity rather
        // than from a screen already in front.
        com.prirator.mm.module.BasicActivity.setCurrentActivity(null); // the app is not in front
        new PushMessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK));
        Intent start = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        // The start Intent carries the Baidu flag under INTENT_TURNTO_WHERE, telling the loading
        // screen where to go next.
        assertEquals(ComConstant.LocalPush.Arg.INTENT_BAIDU_FLAG, start.getSerializableExtra("INTENT_TURNTO_WHERE"));
    }
}
