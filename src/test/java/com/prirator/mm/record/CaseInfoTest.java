/*
 * Robolectric tests cover the case editor and the screens it opens, run against the test server
 * through Host. A test reaches the editor the way My cases does, types or picks values, saves, and
 * then checks the record stored in ServerState.records. Each child screen is started from the
 * intent the editor recorded. Its result intent is copied through a Parcel before it is handed
 * back, so only data that survives parceling reaches the editor. AlbumProvider answers media-store
 * queries with a single real PNG written to the cache directory, so picking from the album
 * resolves to a file that can be read.
 */
package com.prirator.mm.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.CaseInfoActivity;
import com.prirator.mm.module.activity.ChooseMineReportActivity;
import com.prirator.mm.module.activity.ChooseMyMedicineActivity;
import com.prirator.mm.module.activity.MyCaseActivity;
import com.prirator.mm.module.activity.MyDiagnoseHistoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class CaseInfoTest {

    /**
     * Starts the test server once for the class, so every test's sign-in can reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /** Opens the editor as My cases' "+" does. */
    private static CaseInfoActivity openNewCase() throws Exception {
        MyCaseActivity list = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        // Lets the case list finish loading before its "+" button is clicked.
        Host.run(1000);
        list.findViewById(R.id.title_descp_btn).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        // Building the editor from the intent the list started gives it the list's extras.
        return Robolectric.buildActivity(CaseInfoActivity.class, intent).setup().get();
    }

    private static void type(CaseInfoActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A new case: visit fields typed, date from the date dialog, complaint from its dialog; saved on the server. */
    @Test
    public void createCase() throws Exception {
        Host.signIn();
        ServerState state = Host.server().getState();
        // Clears the stored records, so the record at index 0 after saving is the one this test
        // created.
        state.records.clear();
        CaseInfoActivity activity = openNewCase();
        type(activity, R.id.textView2, "南京示范第一医院");
        type(activity, R.id.textView3, "心血管内科");
        type(activity, R.id.textView4, "王明");
        activity.findViewById(R.id.textView5).performClick();
        // The date dialog is the latest one shown. Clicking its textView3 fills the visit date,
        // which is later checked only for its yyyy-MM-dd shape.
        Dialog date = ShadowDialog.getLatestDialog();
        date.findViewById(R.id.textView3).performClick();
        activity.findViewById(R.id.textView7).performClick();
        Dialog complaint = ShadowDialog.getLatestDialog();
        ((EditText) complaint.findViewById(R.id.editText1)).setText("胸闷气短一周，活动后加重");
        complaint.findViewById(R.id.textView3).performClick();

        activity.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, state.records.size());
        JSONObject saved = state.records.get(0);
        assertEquals("南京示范第一医院", saved.getString("hosName"));
        assertEquals("王明", saved.getString("docName"));
        assertEquals("胸闷气短一周，活动后加重", saved.getString("illnessComplain"));
        assertTrue(saved.getString("treatmentTime").matches("\\d{4}-\\d{2}-\\d{2}"));
        // On a successful save the editor sets CaseInfoActivity.requestCode as its result code,
        // which My cases receives back.
        assertEquals(CaseInfoActivity.requestCode, Shadows.shadowOf(activity).getResultCode());
    }

    /** The editor checks the visit fields in order before anything is sent. */
    @Test
    public void missingFieldsAreRefused() throws Exception {
        Host.signIn();
        ServerState state = Host.server().getState();
        state.records.clear();
        CaseInfoActivity activity = openNewCase();
        // With every field empty, the refusal names the hospital, the first field the editor
        // checks.
        activity.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("请填写医院", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.textView2, "南京示范第一医院");
        type(activity, R.id.textView3, "心血管内科");
        type(activity, R.id.textView4, "王明");
        ((TextView) activity.findViewById(R.id.textView5)).setText("2024-03-02");
        ((TextView) activity.findViewById(R.id.textView7)).setText("胸闷");
        activity.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("病情主诉不能少于10字", ShadowToast.getTextOfLatestToast());
        // Waits long enough for a request to have gone out, to show that none did and nothing was
        // stored.
        Host.run(500);
        assertEquals(0, state.records.size());
    }

    /** The row of a list whose text view of the given id shows the text. */
    private static View row(ListView list, int id, String text) {
        // Each row is inflated fresh with a null convertView and is not attached to the list, so
        // callers pass the matching view into performItemClick themselves. A missing row fails the
        // test instead of returning null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) v.findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** An intent as the system hands it over: its extras copied through a parcel. */
    private static Intent parceled(Intent intent) {
        // A screen may finish without a result intent; null is passed through unchanged.
        if (intent == null) {
            return null;
        }
        // Writes the intent into a parcel and reads a copy back, as happens between activities.
        // setDataPosition(0) rewinds the parcel so the read starts at the data just written.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Starts the screen the editor opened and hands its result back to the editor. */
    private static android.app.Activity open(ShadowActivity editor) {
        // The screen's class is looked up by the component name in the parceled intent, and the
        // screen is then built and set up from that copy.
        Intent intent = parceled(editor.getNextStartedActivity());
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void giveBack(ShadowActivity editor, android.app.Activity picker) {
        // Takes the next start-for-result recorded on the given shadow. receiveResult needs that
        // intent to deliver the picker's code and parceled data under the request's own code.
        ShadowActivity.IntentForResult started = editor.getNextStartedActivityForResult();
        editor.receiveResult(started.intent, Shadows.shadowOf(picker).getResultCode(),
                parceled(Shadows.shadowOf(picker).getResultIntent()));
    }

    /** A past visit, one of my reports and a prescription medicine are picked on their screens and saved with the case. */
    @Test
    public void linkVisitReportsAndMedicines() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        state.records.clear();
        JSONObject visit = new JSONObject();
        // newId gives the visit a fresh registration number. It must later come back as the
        // record's treatmentFlow.
        visit.put("registerFlow", state.newId("R"));
        visit.put("oprUserId", account.idNo);
        visit.put("idNo", account.idNo);
        visit.put("name", account.name);
        visit.put("status", "2"); // seen
        visit.put("typeId", "1");
        visit.put("hospitalCode", "23101");
        visit.put("hospitalName", "南京示范第一医院");
        visit.put("departmentName", "心血管内科");
        visit.put("expertName", "王明");
        visit.put("clinicDate", "2024-03-02");
        visit.put("seeTime", "1");
        state.registrations.add(visit);
        JSONObject report = new JSONObject();
        report.put("reportId", state.newId("BG"));
        report.put("userId", account.idNo);
        report.put("hospitalCode", "23101");
        report.put("hospitalName", "南京示范第一医院");
        report.put("name", "心电图");
        report.put("reportType", "检查");
        report.put("reportDate", "2024-03-02 10:00:00");
        // The report is stored as not deleted, so it is expected to appear in the report picker.
        report.put("deleted", "0");
        state.reports.add(report);

        CaseInfoActivity activity = openNewCase();
        ShadowActivity editor = Shadows.shadowOf(activity);
        editor.getNextStartedActivityForResult(); // MyCase's start of the editor
        activity.findViewById(R.id.textView1).performClick(); // 从就诊记录导入
        MyDiagnoseHistoryActivity visits = (MyDiagnoseHistoryActivity) open(editor);
        Host.run(1500);
        ListView visitList = (ListView) visits.findViewById(R.id.lv_my_diagnose_history);
        // The visit row is found by hospital name and clicked with that row's view.
        visitList.performItemClick(row(visitList, R.id.tv_hos_name, "南京示范第一医院"), 0, 0);
        // Returning the visit fills the editor's department and doctor fields from it.
        giveBack(editor, visits);
        assertEquals("心血管内科", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
        assertEquals("王明", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());

        activity.findViewById(R.id.textView12).performClick(); // 添加检查报告
        ChooseMineReportActivity reports = (ChooseMineReportActivity) open(editor);
        Host.run(1500);
        ListView reportList = (ListView) reports.findViewById(R.id.lv_mine_report);
        ((CheckBox) row(reportList, R.id.baogaodanhao_tx, report.getString("reportId")).findViewById(R.id.cb_selected))
                .setChecked(true);
        reports.findViewById(R.id.reg_title_right_tx).performClick();
        giveBack(editor, reports);

        chooseAmoxicillin(activity, editor);

        activity.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = state.records.get(0);
        // The chosen visit's registration number is saved as treatmentFlow, and its hospital code
        // as hosCode.
        assertEquals(visit.getString("registerFlow"), saved.getString("treatmentFlow"));
        assertEquals("23101", saved.getString("hosCode"));
        assertEquals(report.getString("reportId"), saved.getJSONArray("lisIds").getJSONObject(0).getString("lisId"));
        assertEquals(1, saved.getJSONArray("drugs").size());
        assertEquals("阿莫西林胶囊", saved.getJSONArray("drugs").getJSONObject(0).getString("drugName"));
    }

    /** A saved case opens from My cases with its report and its medicine listed. */
    @Test
    public void openSavedCaseWithItsReport() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        state.records.clear();
        // A stored record with no images, one drug and one report link, put on the server for the
        // signed-in user.
        JSONObject record = JSONObject.parseObject("{\"hosName\":\"南京示范第一医院\",\"treatmentTime\":\"2024-03-02\","
                + "\"imageCode\":\"\",\"images\":[],\"drugs\":[{\"drugName\":\"阿莫西林胶囊\"}],"
                + "\"lisIds\":[{\"lisId\":\"BG1\",\"hosCode\":\"23101\",\"reportType\":\"检查\"}]}");
        record.put("recordId", state.newId("MR"));
        record.put("userId", account.idNo);
        state.records.add(record);
        MyCaseActivity list = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        Host.run(1500);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        CaseInfoActivity activity = Robolectric.buildActivity(CaseInfoActivity.class,
                Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        Host.run(1500);
        // Each of the editor's two lists has exactly one row, matching the one report link and one
        // drug stored with the record.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView2)).getAdapter().getCount());
    }

    /** Ticks 阿莫西林胶囊 on the case's medicine list and brings the choice back to the editor. */
    private static void chooseAmoxicillin(CaseInfoActivity activity, ShadowActivity editor) throws Exception {
        activity.findViewById(R.id.textView13).performClick(); // 服药记录
        // The medicine picker is opened from the editor's recorded intent and given time to load
        // its list from the server.
        ChooseMyMedicineActivity drugs = (ChooseMyMedicineActivity) open(editor);
        Host.run(1500);
        ListView drugList = (ListView) drugs.findViewById(R.id.lv_my_medi);
        ((CheckBox) row(drugList, R.id.my_medi_title, "阿莫西林胶囊").findViewById(R.id.cb_selected)).setChecked(true);
        drugs.findViewById(R.id.reg_title_right_tx).performClick();
        // The ticked medicine goes back through giveBack, so the editor receives the parceled list
        // of chosen drugs.
        giveBack(editor, drugs);
    }

    /** Medicines chosen for a case show ticked when the medicine list is opened again, offline, from the cache. */
    @Test
    public void chosenMedicinesStayTickedWhenChosenAgain() throws Exception {
        Host.signIn();
        CaseInfoActivity activity = openNewCase();
        ShadowActivity editor = Shadows.shadowOf(activity);
        editor.getNextStartedActivityForResult(); // MyCase's start of the editor
        chooseAmoxicillin(activity, editor);

        // Keeps the current server address so the finally block can restore it for later tests.
        String host = System.getProperty("hsps.host");
        System.setProperty("hsps.host", "127.0.0.1:1"); // the server can't be reached: the list's refresh fails
        try {
            // Reopening the picker while the server can't be reached means the list must come from
            // the cache, with the earlier choice still ticked.
            activity.findViewById(R.id.textView13).performClick();
            ChooseMyMedicineActivity again = (ChooseMyMedicineActivity) open(editor);
            Host.run(500);
            ListView againList = (ListView) again.findViewById(R.id.lv_my_medi);
            assertTrue(((CheckBox) row(againList, R.id.my_medi_title, "阿莫西林胶囊").findViewById(R.id.cb_selected))
                    .isChecked());
        } finally {
            // Puts the address back even when the assertion above fails.
            System.setProperty("hsps.host", host);
        }
    }

    /** The device's media store: one picture in the "Camera" album; a file handed to the camera stays a file. */
    public static class AlbumProvider extends android.content.ContentProvider {
        /**
         * The path every query reports for the picture; setUpAlbum sets it before the provider is
         * registered.
         */
        static String picture;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args,
                String order) {
            // Each query returns exactly one row, whatever the uri, selection or order. Column
            // _data gets the picture path, bucket_display_name gets "Camera", and every other
            // requested column gets "1".
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals("_data") ? picture : columns[i].equals("bucket_display_name") ? "Camera" : "1";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            return new android.os.Bundle(); // a scan that finds nothing new: the file stays as it is
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Insert, delete, update and getType are not used by these tests: they change nothing
            // and return null or 0.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo picked in the album shows in the case, opens full screen, and is uploaded with the saved case. */
    @Test
    public void attachPhotoFromAlbum() throws Exception {
        Robolectric.buildActivity(com.prirator.mm.module.activity.LoadingActivity.class).setup(); // fetches the upload address
        Host.run(1500);
        Host.signIn();
        ServerState state = Host.server().getState();
        state.records.clear();
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "ecg.png");
        // Writes the picture and registers the fake media store before the editor opens, so the
        // album screen finds the picture.
        setUpAlbum(picture);

        CaseInfoActivity activity = openNewCase();
        ShadowActivity editor = Shadows.shadowOf(activity);
        editor.getNextStartedActivityForResult(); // MyCase's start of the editor
        // The empty first image slot opens the source-choice dialog.
        activity.findViewById(R.id.imageView1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        pickFromAlbum(editor);
        Host.run(1000);
        // A filled slot keeps the picture's file path as its tag.
        assertEquals(picture.getPath(), activity.findViewById(R.id.imageView1).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView3).getVisibility()); // the next "add" slot

        // Clicking a slot that now holds a picture opens the full-screen viewer instead of the
        // dialog.
        activity.findViewById(R.id.imageView1).performClick();
        com.prirator.mm.module.activity.MyCaseImageActivity full =
                (com.prirator.mm.module.activity.MyCaseImageActivity) open(editor);
        // The viewer has one page for each attached picture, here one.
        assertEquals(1, ((android.support.v4.view.ViewPager) full.findViewById(R.id.viewpager)).getAdapter().getCount());

        type(activity, R.id.textView2, "南京示范第一医院");
        type(activity, R.id.textView3, "心血管内科");
        type(activity, R.id.textView4, "王明");
        ((TextView) activity.findViewById(R.id.textView5)).setText("2024-03-02");
        activity.findViewById(R.id.reg_title_right_tx).performClick();
        // The longer run covers the image upload as well as the save request.
        Host.run(2000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject image = state.records.get(0).getJSONArray("images").getJSONObject(0);
        // The image id stored with the record must be a key in the server's images, which shows
        // the upload arrived.
        assertTrue(state.images.containsKey(image.getString("imageId")));
    }

    /** A picture in the device's album, readable by the app. */
    private static void setUpAlbum(java.io.File picture) throws Exception {
        // try-with-resources closes the stream before anything reads the 40 × 30 PNG.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumProvider.picture = picture.getPath();
        // Registers the provider under the "media" authority, the one MediaStore content URIs use,
        // so media queries reach AlbumProvider.
        Robolectric.setupContentProvider(AlbumProvider.class, "media");
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** In the album screen the screen opened: the "Camera" album, its picture ticked, confirmed. */
    private static void pickFromAlbum(ShadowActivity screen) {
        com.prirator.mm.module.activity.PhotoPicDirActivity albums =
                (com.prirator.mm.module.activity.PhotoPicDirActivity) open(screen);
        ListView albumList = (ListView) albums.findViewById(R.id.bucket_list);
        // "Camera" is the bucket name AlbumProvider reports for its only picture.
        albumList.performItemClick(row(albumList, R.id.bucket_name, "Camera"), 0, 0);
        ShadowActivity albumShadow = Shadows.shadowOf(albums);
        com.prirator.mm.module.activity.PhotoImageGridActivity grid =
                (com.prirator.mm.module.activity.PhotoImageGridActivity) open(albumShadow);
        android.widget.GridView pictures = (android.widget.GridView) grid.findViewById(R.id.gridview);
        // Clicking the first grid image ticks the single picture before it is confirmed.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.grid_image).performClick();
        grid.findViewById(R.id.confirm).performClick();
        // Results go back innermost first: the albums screen gets the grid's choice before its own
        // result is handed to the screen that opened it.
        giveBack(albumShadow, grid);
        giveBack(screen, albums);
    }

    /** The complaint screen (nothing starts it): empty text is refused, typed text is counted, photos come from the album and can be removed. */
    @Test
    public void describeIllness() throws Exception {
        Host.signIn();
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "rash.png");
        setUpAlbum(picture);
        com.prirator.mm.module.activity.IllnessDescribeActivity activity = Robolectric.buildActivity(
                com.prirator.mm.module.activity.IllnessDescribeActivity.class).setup().get();
        // With no text typed, saving is refused with a toast.
        activity.findViewById(R.id.reg_title_right_tx).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editText1)).setText("手臂出现红疹三天，瘙痒");
        // The counter shows typed characters out of 140; the text has 11 characters.
        assertEquals("11/140", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

        activity.findViewById(R.id.imageView1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        pickFromAlbum(Shadows.shadowOf(activity));
        Host.run(1000);
        assertEquals(picture.getPath(), activity.findViewById(R.id.imageView1).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility()); // its delete mark
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView3).getVisibility()); // the next "add" slot

        // Deleting the only photo clears the first slot's tag and hides the add slot again.
        activity.findViewById(R.id.imageView2).performClick();
        assertEquals(null, activity.findViewById(R.id.imageView1).getTag());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView3).getVisibility());
    }

    /** In the complaint screen two photos are picked from the album; deleting the first leaves the second. */
    @Test
    public void describeIllnessDeletesTheTappedPhoto() throws Exception {
        Host.signIn();
        java.io.File rash = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "rash.png");
        java.io.File arm = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "arm.png");
        setUpAlbum(rash);
        com.prirator.mm.module.activity.IllnessDescribeActivity activity = Robolectric.buildActivity(
                com.prirator.mm.module.activity.IllnessDescribeActivity.class).setup().get();
        activity.findViewById(R.id.imageView1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        pickFromAlbum(Shadows.shadowOf(activity));
        Host.run(1000);
        setUpAlbum(arm); // the album now shows another picture
        // After the first pick, imageView3 is the add slot, so the second picture goes there.
        activity.findViewById(R.id.imageView3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        pickFromAlbum(Shadows.shadowOf(activity));
        Host.run(1000);
        assertEquals(arm.getPath(), activity.findViewById(R.id.imageView3).getTag());

        activity.findViewById(R.id.imageView2).performClick(); // the first photo's delete mark
        // Deleting the first photo moves the remaining one into the first slot.
        assertEquals(arm.getPath(), activity.findViewById(R.id.imageView1).getTag());
        assertEquals(null, activity.findViewById(R.id.imageView3).getTag()); // the next "add" slot
    }
}
