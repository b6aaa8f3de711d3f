/*
 * Shows one visit card passed in by the caller, listing the hospitals it is already linked to and
 * offering a footer row for linking it to one more hospital. start packs the card and patient into
 * the intent, and onCreate reads them back, builds the list with its footer and fills it from the
 * card. A click on the footer opens SelectHosForCardActivity; a result under request code 55 that
 * carries "hos_info" leads to bindHospital, which sends the card's existing data with the new
 * hospital code. The hospitals list is shared with HospitalAdapter: a successful bind appends to
 * it, refreshes the adapter and sets result 777 for the caller.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.cardmanager.UserCardInfo;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

//就诊卡详情

public class CardInfoActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "card" extra; its hosList seeds the list, and its number
     * fields are resent unchanged whenever it is bound to another hospital.
     */
    private UserCardInfo.UserCard card;
    /**
     * Supplies only the patient ID sent with each bind request.
     */
    private PatientInfo patientInfo;
    private ListView listView;
    private TextView cardTypeView;
    private TextView cardNoView;
    /**
     * Backing data read directly by HospitalAdapter; any change must be followed by
     * adapter.notifyDataSetChanged() or the ListView shows stale rows.
     */
    private List<UserCardInfo.Hospital> hospitals = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Footer row for linking another hospital; hidden when the card cannot be related to further
     * hospitals.
     */
    private View addCardView;

    /**
     * Request code 1; the caller's onActivityResult receives 777 as resultCode only if at least
     * one bind succeeded here.
     */
    public static void start(CommUsedPatientDetailActivity activity, UserCardInfo.UserCard selectCard,
                             PatientInfo currPatient) {
        Intent intent = new Intent(activity, CardInfoActivity.class);
        intent.putExtra("card", selectCard);
        intent.putExtra("patient_info", currPatient);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info_activity);
        // The card travels as Serializable and the patient as Parcelable, so these getters must
        // match the putExtra types used in start.
        card = (UserCardInfo.UserCard) getIntent().getSerializableExtra("card");
        patientInfo = getIntent().getParcelableExtra("patient_info");
        // initViews must run first, because showCardInfo uses addCardView and adapter, which are
        // only created there.
        initViews();
        showCardInfo();
    }

    private void initViews() {
        super.initTitleBar();
        titleText.setText("就诊卡详情");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        cardNoView = (TextView) findViewById(R.id.card_info_no);
        cardTypeView = (TextView) findViewById(R.id.card_info_type);

        addCardView = View.inflate(this, R.layout.view_item_card_add, null);
        addCardView.setOnClickListener(this);
        // The footer is added before setAdapter, which older Android releases require for footers
        // to appear.
        listView.addFooterView(addCardView);
        listView.setAdapter(adapter = new HospitalAdapter());
    }

    private void showCardInfo() {
        if (card != null) {
            String cardNo = "";
            // Chooses the text to display by card number type: a 医保卡 with a prefix shows the
            // prefix and the number on two lines, a 医保卡 without one shows only the number, a 病例号
            // shows the patient ID, and any other type shows the card number.
            if (CardResult.Card.Type.医保卡.getType().equals(card.getCardNoType())) {
                String sbNo = card.getSbNo(); // 卡前缀
                if (!TextUtils.isEmpty(sbNo)) {
                    cardNo = sbNo + "\n" + card.getCardNo();
                } else {
                    cardNo = card.getCardNo();
                }
            } else if (CardResult.Card.Type.病例号.getType().equals(card.getCardNoType())) {
                cardNo = card.getPatientId();
            } else {
                cardNo = card.getCardNo();
            }
            // 不能绑定其他医院时 隐藏底部添加布局
            if (!card.isCanRelation()) {
                // Only hides the footer; it stays registered as a click listener while gone.
                addCardView.setVisibility(View.GONE);
            }
            // 就诊卡No

            cardNoView.setText(cardNo);
            // Concatenating "" turns a null card name into the literal text "null".
            cardTypeView.setText(card.getCardName() + "");
            // 就诊卡与医院 -> 关系
            hospitals.addAll(card.getHosList());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The footer is the only view registered with this listener, so its id must be root_layout
        // for the click to be handled.
        switch (v.getId()) {
            case R.id.root_layout:
                // 绑定就诊卡
                SelectHosForCardActivity.start(this, card.getCardNoType());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any return under request code 55 with a "hos_info" extra
        // triggers a bind.
        switch (requestCode) {
            case 55:
                // 添加其他医院卡
                if (data != null && data.hasExtra("hos_info")) {
                    Hos tempHos = data.getParcelableExtra("hos_info");
                    bindHospital(tempHos.getHospitalCode(), tempHos.getHospitalName());
                }
                break;
        }
    }

    // 绑定医院
    private void bindHospital(final String hosCode, final String hosName) {
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        // Reuses the card's patient ID, prefix, number, type and name, and changes only the
        // hospital code; the user's ID number and session come from the logged-in user in
        // userSession.
        eventBuilder2.send(new ApiRequests().addUserRegisterCardNew(hosCode,
                       card.getPatientId(),
                       card.getSbNo(), card.getCardNo(),
                       card.getCardNoType(), card.getCardName(),
                       userSession.getCurrentUser().getIdNo(),
                       patientInfo.getPatientID(), userSession.getCurrentUser().getSessionId()),
                NullResult.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object result, int acode, String msg) {
                        // acode 1 is treated as success; the hospital is appended locally with the
                        // code and name that were sent, and the list is not reloaded from the
                        // server.
                        if (acode == 1) {
                            hospitals.add(new UserCardInfo.Hospital(hosCode, hosName));
                            adapter.notifyDataSetChanged();
                            // Set again on every successful bind; the value is the same each time,
                            // so repeated binds are harmless.
                            setResult(777);
                        } else {
                            // Any other acode shows the server's message, and the list stays
                            // unchanged.
                            d.a(MmApplication.getInstance(), msg);
                        }

                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        // Transport failures show a generic network error rather than the server
                        // message.
                        d.a(MmApplication.getInstance(), getString(R.string.net_error_msg));
                    }
                });
    }

    class HospitalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id, since hospitals carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: inflate once per recycled row and cache the holder in the
            // view's tag, so findViewById runs only when a row is first created.
            HospitalViewHolder holder = null;
            if (convertView == null) {
                holder = new HospitalViewHolder(parent.getContext(), R.layout.item_card_info);
                convertView = holder.rootView;
                convertView.setTag(holder);
            } else {
                holder = (HospitalViewHolder) convertView.getTag();
            }
            UserCardInfo.Hospital item = hospitals.get(position);
            holder.nameView.setText(item.getHosName() + "");
            return convertView;
        }

        class HospitalViewHolder {
            private View rootView;
            private TextView nameView;

            public HospitalViewHolder(Context context, int layoutId) {
                // Inflated with a null parent; only the textView child is looked up and updated.
                rootView = View.inflate(context, layoutId, null);
                nameView = (TextView) rootView.findViewById(R.id.textView);
            }
        }
    }
}
