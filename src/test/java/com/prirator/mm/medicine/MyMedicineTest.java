/*
 * Exercises the my-medicine screens under Robolectric against the test server that Host provides.
 * Each test signs in, seeds or clears the server's drug list, drives the activities by clicking
 * their views, and then checks both the server state and what the screens show. The drug helper
 * builds a drug record and appends it to the shared ServerState, so a test can later compare
 * against the very object the server holds. Screens are chained by building each activity from the
 * Intent the previous one started, results are handed back with receiveResult, and Host.run is
 * called after each server-bound action before anything is asserted.
 */
package com.prirator.mm.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.module.activity.MyMedicineActivity;
import com.prirator.mm.module.activity.MyMedicineAddActivity;
import com.prirator.mm.module.activity.MyMedicineAddToChooseMedActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class MyMedicineTest {

    /**
     * Runs once before any test, so the server the tests seed through Host.server().getState() is
     * reached before the first screen is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /**
     * Builds one drug owned by the account's idNo, with a fixed patient, a dose of 1 片 and a
     * single 08:00 reminder, and appends it to state.drugs. Only the name and remindFlag vary; the
     * tests pass "1" and "0".
     */
    public static JSONObject drug(ServerState state, Account account, String name, String remindFlag) {
        JSONObject d = new JSONObject();
        d.put("drugId", state.newId("DR"));
        d.put("userId", account.idNo);
        d.put("drugName", name);
        d.put("patientName", "张三");
        d.put("drugNumber", "1");
        d.put("drugUnit", "片");
        d.put("remindFlag", remindFlag);
        d.put("remindStartTime", "2024-01-01");
        d.put("repeatTimes", "127");
        // The reminder is given both as the "08:00" string and as hour 8 and minute 0, so the two
        // forms agree.
        JSONArray times = new JSONArray();
        JSONObject time = new JSONObject();
        time.put("remindTime", "08:00");
        time.put("hour", 8);
        time.put("minute", 0);
        times.add(time);
        d.put("remindTimes", times);
        // The object returned is the one added to the server's list, which lets a test use
        // contains() to find out whether this exact drug is still there.
        state.drugs.add(d);
        return d;
    }

    /** My medicines lists the server's drugs; the swipe menu's 删除 deletes one. */
    @Test
    public void listAndDeleteMedicine() throws Exception {
        Account account = Host.signIn();
        ServerState state = Host.server().getState();
        // The list is cleared first so that only the two drugs seeded below are listed, whatever
        // an earlier test left behind.
        state.drugs.clear();
        drug(state, account, "阿莫西林胶囊", "1");
        // Kept so that the test can check afterwards that this drug, and not the other one, was
        // the one deleted.
        JSONObject other = drug(state, account, "布洛芬缓释胶囊", "0");

        MyMedicineActivity activity = Robolectric.buildActivity(MyMedicineActivity.class).setup().get();
        // The list is filled from the server's reply, so rows are read only after Host.run.
        Host.run(1500);
        ListView list = (ListView) activity.findViewById(R.id.lv_my_medi);
        // The test expects rows in the order the drugs were added: 阿莫西林胶囊 at position 0 and
        // 布洛芬缓释胶囊 at position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("布洛芬缓释胶囊", ((TextView) row.findViewById(R.id.my_medi_title)).getText().toString());
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(1).performClick(); // 删除
        Host.run(1500);
        // Two drugs minus the deleted one leaves a single drug on the server.
        assertEquals(1, state.drugs.size());
        assertFalse(state.drugs.contains(other));
        // The adapter count includes the footer, so the single remaining row gives 1 + 1 = 2.
        assertEquals(1 + 1, list.getAdapter().getCount()); // one row and the no-data footer
    }

    /** The "+" opens the form; a typed medicine is saved on the server, and an empty dose is refused first. */
    @Test
    public void addMedicine() throws Exception {
        Host.signIn();
        ServerState state = Host.server().getState();
        // Cleared so that after the save, get(0) is the medicine typed in this test.
        state.drugs.clear();
        MyMedicineActivity list = Robolectric.buildActivity(MyMedicineActivity.class).setup().get();
        Host.run(1000);
        list.findViewById(R.id.title_descp_btn).performClick();
        // The Intent the list started is replayed to build the form, so the form receives whatever
        // extras the list passes.
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        MyMedicineAddActivity add = Robolectric.buildActivity(MyMedicineAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.ed_who_name)).setText("张三");
        ((EditText) add.findViewById(R.id.ed_drug_name)).setText("维生素C片");
        add.findViewById(R.id.reg_title_right_tx).performClick();
        // Saving with the dose left empty is refused with this toast.
        assertEquals("请输入剂量", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.ed_howmuch_content)).setText("2");
        add.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        // With the dose filled in, the second save reaches the server and adds exactly one drug.
        assertEquals(1, state.drugs.size());
        JSONObject saved = state.drugs.get(0);
        assertEquals("维生素C片", saved.getString("drugName"));
        assertEquals("2", saved.getString("drugNumber"));
        // The unit 片 and the eatDesc 饭后服用 were never typed, so the form must supply them as
        // defaults.
        assertEquals("片", saved.getString("drugUnit"));
        assertEquals("饭后服用", saved.getString("eatDesc"));
        assertEquals(true, add.isFinishing());
    }

    /** The name picker lists the drug names of my prescriptions and hands the tapped one back to the form. */
    @Test
    public void chooseNameFromPrescriptions() throws Exception {
        Host.signIn();
        // The form is built here with no Intent, unlike in addMedicine.
        MyMedicineAddActivity add = Robolectric.buildActivity(MyMedicineAddActivity.class).setup().get();
        // This view opens the name picker; its Intent is taken next and later reused to deliver
        // the result.
        add.findViewById(R.id.tv_who_turnto_1_2).performClick();
        ShadowActivity shadowAdd = Shadows.shadowOf(add);
        Intent intent = shadowAdd.getNextStartedActivity();
        MyMedicineAddToChooseMedActivity choose = Robolectric.buildActivity(MyMedicineAddToChooseMedActivity.class, intent)
                .setup().get();
        Host.run(1500);
        ListView list = (ListView) choose.findViewById(R.id.listView);
        // No prescriptions are seeded in this test, so the two distinct names must come from data
        // the server already holds; the count includes the no-data footer.
        assertEquals(2 + 1, list.getAdapter().getCount()); // two distinct names and the no-data footer
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        Intent result = Shadows.shadowOf(choose).getResultIntent();
        assertEquals("布洛芬缓释胶囊", result.getStringExtra("choosedMed"));
        // Hands the picker's code and Intent back to the form through the Intent that started the
        // picker, as the system does when the picker returns.
        shadowAdd.receiveResult(intent, Shadows.shadowOf(choose).getResultCode(), result);
        assertEquals("布洛芬缓释胶囊", ((EditText) add.findViewById(R.id.ed_drug_name)).getText().toString());
    }

    /** A photo taken with the camera is uploaded with the saved medicine and served back by the image address. */
    @Test
    public void attachPhotoFromCamera() throws Exception {
        // Runs before the rest so that the upload address is already fetched when the photo is
        // saved later.
        Robolectric.buildActivity(com.prirator.mm.module.activity.LoadingActivity.class).setup(); // fetches the upload address
        Host.run(1500);
        Host.signIn();
        ServerState state = Host.server().getState();
        state.drugs.clear();
        // Read permission, an album provider registered under the authority "media", and mounted
        // external storage are all set up before the form asks the camera for a picture.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(com.prirator.mm.record.CaseInfoTest.AlbumProvider.class, "media");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MyMedicineActivity list = Robolectric.buildActivity(MyMedicineActivity.class).setup().get();
        Host.run(1000);
        list.findViewById(R.id.title_descp_btn).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        MyMedicineAddActivity add = Robolectric.buildActivity(MyMedicineAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.ed_who_name)).setText("张三");
        ((EditText) add.findViewById(R.id.ed_drug_name)).setText("维生素C片");
        ((EditText) add.findViewById(R.id.ed_howmuch_content)).setText("2");

        // The photo view opens a dialog, and its from_photo entry starts the ACTION_IMAGE_CAPTURE
        // request checked below.
        add.findViewById(R.id.imageView1).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.from_photo).performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(add).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file the app prepared for the camera is found as an empty .jpg in AppConfig.rootDir;
        // if several match, the last one listed is used.
        java.io.File photo = null; // the file the app named for the camera, known to the media store
        for (java.io.File f : new java.io.File(com.prirator.mm.config.AppConfig.rootDir).listFiles()) {
            if (f.getName().endsWith(".jpg") && f.length() == 0) {
                photo = f;
            }
        }
        // Writes a 30×40 JPEG at quality 90 into that file, as the camera would.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) { // what the camera writes
            android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the form has to read the picture from the file it
        // named itself.
        Shadows.shadowOf(add).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        Host.run(1000);

        add.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(2000);
        // The saved drug's imageUrl is an id that buildCommonImageUrl turns into an address; a 200
        // response with image/jpeg shows that the JPEG reached the server.
        String imageId = state.drugs.get(0).getString("imageUrl");
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(
                com.prirator.mm.constant.UrlConstant.buildCommonImageUrl(imageId)).openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals("image/jpeg", image.getContentType());
        assertEquals(true, add.isFinishing());
    }
}
