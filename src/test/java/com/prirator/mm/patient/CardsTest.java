/*
 * Covers a patient's visit cards under Robolectric: the card list on the patient detail screen,
 * setting a default card and deleting one, adding a medical card through the hospital choice and
 * the card form, and binding an existing card at a second hospital. The @Before and @After pair
 * saves the server's patients and cards, clears them, and then puts them back, so each test sees
 * only the cards it seeds with addCard and other test classes keep their data. detail() opens the
 * detail screen the way the patient list would for HOLDER, and cards() finds its card list. Every
 * access to the shared ServerState lists is made while holding state's lock.
 */
package com.prirator.mm.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.medical.R;
import com.prirator.mm.Host;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.activity.CardAddActivity;
import com.prirator.mm.module.activity.CardInfoActivity;
import com.prirator.mm.module.activity.CardMedicalActivity;
import com.prirator.mm.module.activity.CommUsedPatientDetailActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.IntroduceCardActivity;
import com.prirator.mm.module.activity.LoadingActivity;
import com.prirator.mm.module.activity.SelectHosForCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ServerState;

/** Visit cards of a patient: the list on the patient's detail, adding a card, a card's hospitals. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Used both as each seeded card's owner and as the detail screen's patient id, which is what
     * makes the seeded cards appear on that screen.
     */
    private static final String HOLDER = "320102199001011232";
    private ServerState state;

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    /**
     * JUnit builds a new instance for each test, so these start empty and hold only the lists
     * saved for the current test.
     */
    private final List<JSONObject> keptPatients = new ArrayList<JSONObject>();
    private final List<JSONObject> keptCards = new ArrayList<JSONObject>();

    /** Each test starts with no patients and cards; the server's are put back after it for other tests. */
    @Before
    public void signIn() throws Exception {
        Host.signIn();
        state = Host.server().getState();
        // The copy and the clear happen under a single lock, so no other thread holding state's
        // lock sees a half-cleared state.
        synchronized (state) {
            keptPatients.addAll(state.patients);
            keptCards.addAll(state.cards);
            state.patients.clear();
            state.cards.clear();
        }
    }

    @After
    public void putBack() {
        // The lists are cleared before being refilled, so cards and patients a test created do not
        // outlive it.
        synchronized (state) {
            state.patients.clear();
            state.patients.addAll(keptPatients);
            state.cards.clear();
            state.cards.addAll(keptCards);
        }
    }

    /**
     * Seeds one 南京市医疗卡 card owned by HOLDER and bound to the single hospital 23101; isDefault is
     * "1" or "0" as passed.
     */
    private void addCard(String cardNo, String isDefault) {
        JSONObject card = new JSONObject();
        card.put("flow", state.newId("C"));
        card.put("operUserId", HOLDER);
        card.put("userId", HOLDER);
        card.put("patientId", "");
        card.put("sbNo", "");
        card.put("cardNo", cardNo);
        card.put("cardNoType", "0");
        card.put("cardName", "南京市医疗卡");
        card.put("isDefault", isDefault);
        JSONArray hosList = new JSONArray();
        JSONObject hos = new JSONObject();
        hos.put("hosCode", "23101");
        hos.put("hosName", "南京示范第一医院");
        hosList.add(hos);
        card.put("hosList", hosList);
        synchronized (state) {
            state.cards.add(card);
        }
    }

    /** The patient detail as the patient list opens it, for the account holder. */
    private CommUsedPatientDetailActivity detail() throws Exception {
        // The patient is passed under the extra key patient_info, with HOLDER and Host.PHONE.
        Intent intent = new Intent().putExtra("patient_info",
                new PatientInfo("张三", HOLDER, Host.PHONE));
        CommUsedPatientDetailActivity screen = Robolectric.buildActivity(CommUsedPatientDetailActivity.class, intent)
                .setup().get();
        // The card list is filled from the server, so the screen is returned only after Host.run.
        Host.run(1500);
        return screen;
    }

    private static ListView cards(Activity screen) {
        return (ListView) screen.findViewById(R.id.comm_patient_detail_card_lv);
    }

    @Test
    public void setsDefaultAndDeletesCards() throws Exception {
        addCard("9110000000000001", "1");
        addCard("9110000000000002", "0");
        CommUsedPatientDetailActivity screen = detail();
        ListView list = cards(screen);
        // The expected count of 2 equals the two seeded cards, so no footer is counted in this
        // list.
        assertEquals(2, list.getCount());
        assertEquals("9110000000000002",
                ((TextView) list.getChildAt(1).findViewById(R.id.item_card_no_aft)).getText().toString());

        // Picking the second card as default is expected to switch the server's flags, leaving the
        // first card "0" and the second "1".
        list.getChildAt(1).findViewById(R.id.radioButton).performClick();
        Host.run(1500);
        assertEquals("0", state.cards.get(0).getString("isDefault"));
        assertEquals("1", state.cards.get(1).getString("isDefault"));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.radioButton)).isChecked());

        // delete_iv on row 0 removes the first card, and success is reported with the 删除成功 toast.
        list.getChildAt(0).findViewById(R.id.delete_iv).performClick();
        Host.run(2000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, state.cards.size());
        // The list is looked up again and must show the single remaining card.
        assertEquals(1, cards(screen).getCount());
    }

    @Test
    public void addsAMedicalCard() throws Exception {
        CommUsedPatientDetailActivity screen = detail();
        screen.findViewById(R.id.iv_add_my_card).performClick();
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        CardAddActivity add = Robolectric.buildActivity(CardAddActivity.class, intent).setup().get();

        // nothing chosen yet
        add.findViewById(R.id.reg_title_right_tx).performClick();
        // Saving before any hospital is chosen is refused with 请先选择医院.
        assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.add_card_hos_selector).performClick();
        Intent pick = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(HospitalSelectorActivity.class.getName(), pick.getComponent().getClassName());
        Hos hos = new Hos();
        hos.setHospitalCode("23101");
        hos.setHospitalName("南京示范第一医院");
        // The hospital picker is never actually run; its RESULT_OK is faked with a Hos for 23101
        // under hos_info.
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("hos_info", hos));
        Host.run(1500);
        // The card type is filled in once a hospital has been chosen.
        assertEquals("南京市医疗卡", ((TextView) add.findViewById(R.id.add_card_type_selector)).getText().toString());

        // no linked card: the dialog leads to the medical card form
        add.findViewById(R.id.add_card_no_selector).performClick();
        Host.run(1500);
        // Cards were cleared in @Before, so with no linked card the dialog appears, and its
        // tv_sure button opens the medical card form.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Intent form = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(CardMedicalActivity.class.getName(), form.getComponent().getClassName());
        CardMedicalActivity medical = Robolectric.buildActivity(CardMedicalActivity.class, form).setup().get();
        EditText number = (EditText) medical.findViewById(R.id.card_social_pre_num_et);
        number.setText("1230000000000001");
        medical.findViewById(R.id.reg_title_right_tx).performClick();
        // 1230000000000001 has 16 digits yet is refused, so the form checks more than length;
        // 9110000000000009 then passes.
        assertEquals("请输入正确的16位卡号", ShadowToast.getTextOfLatestToast());
        number.setText("9110000000000009");
        medical.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The form sets result code 9622 for the screen that opened it.
        assertEquals(9622, Shadows.shadowOf(medical).getResultCode());
        assertEquals(1, state.cards.size());
        assertEquals("9110000000000009", state.cards.get(0).getString("cardNo"));
        // As the first card on the server, the new card is stored as the default.
        assertEquals("1", state.cards.get(0).getString("isDefault"));

        // the same number typed on the add screen: already bound at this hospital
        ((EditText) add.findViewById(R.id.add_card_no_input)).setText("9110000000000009");
        add.findViewById(R.id.reg_title_right_tx).performClick();
        Host.run(1500);
        // The number just saved is typed again with hospital 23101 still chosen, and it is refused
        // as already bound.
        assertEquals("该卡已绑定此医院", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindsACardAtAnotherHospital() throws Exception {
        // the start loads the hospitals the picker offers
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // LoadingActivity is given 4000 ms so that the hospital list the picker offers is loaded.
        Host.run(4000);
        addCard("9110000000000001", "1");
        CommUsedPatientDetailActivity screen = detail();
        ListView list = cards(screen);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class, intent).setup().get();
        Host.run(500);
        assertEquals("9110000000000001", ((TextView) info.findViewById(R.id.card_info_no)).getText().toString());
        ListView hospitals = (ListView) info.findViewById(R.id.listView);
        // The card's one hospital plus the footer gives a count of 2.
        assertEquals(2, hospitals.getCount()); // one hospital and the footer

        // root_layout opens the hospital selection for this card; its Intent is kept so the result
        // can be delivered back.
        info.findViewById(R.id.root_layout).performClick();
        Intent pick = Shadows.shadowOf(info).getNextStartedActivity();
        SelectHosForCardActivity select = Robolectric.buildActivity(SelectHosForCardActivity.class, pick).setup().get();
        Host.run(1500);
        ListView offered = (ListView) select.findViewById(R.id.hospital_select_lv);
        // Stays -1 if 23103 is not among the non-footer rows, which then fails the assertion; if
        // it appears more than once, the last match wins.
        int tcm = -1;
        for (int i = 0; i < offered.getCount() - offered.getFooterViewsCount(); i++) {
            if ("23103".equals(((Hos) offered.getItemAtPosition(i)).getHospitalCode())) {
                tcm = i;
            }
        }
        assertTrue(tcm >= 0);
        // getChildAt(tcm) needs the row to be laid out at child index tcm, which holds when the
        // list is not scrolled.
        offered.performItemClick(offered.getChildAt(tcm), tcm, tcm);
        assertTrue(select.isFinishing());
        Shadows.shadowOf(info).receiveResult(pick, Shadows.shadowOf(select).getResultCode(),
                Shadows.shadowOf(select).getResultIntent());
        Host.run(1500);
        // After the result comes back, the list shows two hospitals plus the footer.
        assertEquals(3, hospitals.getCount());
        List<Object> bound = state.cards.get(0).getJSONArray("hosList");
        assertEquals(2, bound.size());
        // The new hospital is appended after 23101 in the card's hosList on the server.
        assertEquals("23103", ((JSONObject) bound.get(1)).getString("hosCode"));
    }

    @Test
    public void showsTheCardIntroduction() {
        IntroduceCardActivity intro = Robolectric.buildActivity(IntroduceCardActivity.class, new Intent()).setup().get();
        // The introduction text must mention 就诊卡, and the back button finishes the screen.
        assertTrue(((TextView) intro.findViewById(R.id.tv_introduce_card_text)).getText().toString().contains("就诊卡"));
        intro.findViewById(R.id.img_title_back).performClick();
        assertTrue(intro.isFinishing());
    }
}
