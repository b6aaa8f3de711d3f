/*
 * Shows one patient's details from the "patient_info" extra and lists that patient's cards, with a
 * delete action and a set-default action on each row. loadPatientInfo copies the extra into
 * patientInfo and the id, name and phone fields, and setupCardList then sets the phone-reset link
 * and calls loadCards, whose response goes through showCards into the inner CardListAdapter. Row
 * actions call deleteCard, which reloads through loadPatientInfo on success, or setDefaultCard,
 * which updates the isDefault flags in place. finish always sets result 777, and onActivityResult
 * handles request code 1 from ResetPhoneActivity.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.cardmanager.UserCardInfo;
import com.prirator.mm.entity.cardmanager.UserCardInfo.UserCard;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.RegConfirmFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenu;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuCreator;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuItem;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @描述 就诊人详情
 */
@ContentView(R.layout.activity_common_used_patient_detail)
public class CommUsedPatientDetailActivity extends BasicActivity implements OnItemClickListener {

    @ViewInject(R.id.comm_patient_detail_name_tx)
    private TextView nameText;

    @ViewInject(R.id.comm_patient_detail_id_tx)
    private TextView idText;

    @ViewInject(R.id.comm_patient_detail_phone_tx)
    private TextView phoneText;

    @ViewInject(R.id.comm_patient_detail_phone_reset)
    private TextView phoneResetView;

    @ViewInject(R.id.comm_patient_detail_card_lv)
    private SwipeMenuListView cardListView;
    /**
     * Created on the first showCards call and reused afterwards.
     */
    private CardListAdapter cardAdapter;
    private SwipeMenuCreator swipeMenuCreator;

    private PatientInfo patientInfo; // 传递到下个节点的数据
    /**
     * These start as empty strings so that setupCardList can compare patientId and loadCards can
     * send it even when the intent has no patient_info extra.
     */
    private String patientId = ""; // 就诊人身份证
    private String patientName = ""; // 就诊人名称
    private String patientPhone = ""; // 就诊人手机号

    /**
     * Each of the three launchers puts the patient under the same "patient_info" key; they differ
     * only in who receives the result: nobody, the calling activity, or the given fragment.
     */
    public static void start(Context context, PatientInfo patientInfo) {
        Intent intent = new Intent(context, CommUsedPatientDetailActivity.class);
        intent.putExtra("patient_info", patientInfo);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, PatientInfo patientInfo, int requestCode) {
        Intent intent = new Intent(activity, CommUsedPatientDetailActivity.class);
        intent.putExtra("patient_info", patientInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Context context, RegConfirmFragment fragment, PatientInfo patientInfo,
            int requestCode) {
        Intent intent = new Intent(context, CommUsedPatientDetailActivity.class);
        intent.putExtra("patient_info", patientInfo);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();

        titleText.setText("就诊人详情");
        loadPatientInfo();
    }

    /**
     * 加载就诊人
     */
    private void loadPatientInfo() {
        // 获取就诊人信息
        Intent intent = getIntent();
        // Without the extra, patientInfo stays null and the text views stay unchanged, but the
        // card list still loads with an empty patientId.
        if (intent.hasExtra("patient_info")) {
            patientInfo = intent.getParcelableExtra("patient_info");
            patientName = patientInfo.getPatientName();
            nameText.setText(patientName);
            patientId = patientInfo.getPatientID();
            // The screen shows the display forms from getShowPatientID and getShowPatientPhoneNum,
            // while the raw id and phone are kept in fields for the requests.
            idText.setText(patientInfo.getShowPatientID());
            patientPhone = patientInfo.getPatientPhoneNum();
            phoneText.setText(patientInfo.getShowPatientPhoneNum());
        }
        setupCardList();
    }

    private void setupCardList() {
        // The reset-phone link is hidden when the patient's id equals the signed-in user's id,
        // which is the user's own record.
        phoneResetView.setVisibility(patientId.equals(userSession.getCurrentUser().getIdNo()) ? View.GONE : View.VISIBLE);
        // create menu
        swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setWidth(StringUtils.dip2px(CommUsedPatientDetailActivity.this, 70));
                deleteItem.setTitleColor(R.color.transparent);
                deleteItem.setIcon(R.drawable.icon_delete_box);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        loadCards();
    }

    /**
     * Fetches the patient's cards; only errcode 1 with a non-null object yields a body, and every
     * other outcome passes null, which showCards turns into an empty list.
     */
    private void loadCards() {
        eventBuilder2.send(
                new ApiRequests().getUserRegisterCardNewList(patientId, userSession.getCurrentUser().getIdNo(), ""),
                UserCardInfo.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object object, int errcode, String errmsg) {
                        List<UserCard> body = null;
                        if (errcode != 1) {
                            com.ab.c.d.a(MmApplication.getInstance(), errmsg);
                        } else if (object != null) {
                            UserCardInfo userCardInfo = (UserCardInfo)object;
                            body = userCardInfo.getBody();
                        }
                        showCards(body);
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        showCards(null);
                        com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    }
                });
    }

    /**
     * Replacing null with an empty list keeps getCount from dereferencing null.
     */
    private void showCards(List<UserCard> cards) {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        if (cardAdapter == null) {
            cardAdapter = new CardListAdapter(cards);
            cardListView.setAdapter(cardAdapter);
            // The item click listener is attached once, together with the adapter.
            cardListView.setOnItemClickListener(this);
        } else {
            cardAdapter.setCards(cards);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a delete for this card's patient id, sbNo, card number and type; on success it reruns
     * loadPatientInfo, which re-reads the extra and calls loadCards again, so the list is
     * refreshed from the server.
     */
    private void deleteCard(UserCard card) {
        eventBuilder2.send(
                new ApiRequests().deleteUserRegisterCardNew(patientId, userSession.getCurrentUser().getIdNo(),
                        card.getPatientId(), card.getSbNo(), card.getCardNo(), card.getCardNoType()),
                NullResult.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object object, int errcode, String errmsg) {
                        if (errcode != 1) {
                            com.ab.c.d.a(MmApplication.getInstance(), errmsg);
                        } else {
                            com.ab.c.d.a(MmApplication.getInstance(), "删除成功");
                            loadPatientInfo();
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException error, String msg) {
                        com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                    }
                });
    }

    @OnClick(R.id.iv_add_my_card)
    private void addCardClick(View view) {
        CardAddActivity.start(this, patientInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Trace: request 1 with 777 reloads the cards; with -1 it shows the new phone read as a
        // String under "reset_patient_info", the same key that carries the PatientInfo on the way
        // out, so data must not be null on that path. Other codes are ignored.
        switch (requestCode) {
            case 1: // 就诊人修改手机号
                switch (resultCode) {
                    case 777: // 重新加载就诊卡
                        loadCards();
                        break;
                    case -1: // 显示修改后的手机号
                        String phone = data.getStringExtra("reset_patient_info");
                        phoneText.setText(phone);
                        break;
                }
                break;

            default:
                break;
        }
    }

    @OnClick(R.id.comm_patient_detail_phone_reset)
    private void resetPhoneClick(View view) {
        Intent intent = new Intent(this, ResetPhoneActivity.class);
        intent.putExtra("reset_patient_info", patientInfo);
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.comm_back)
    private void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        setResult(777);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current list directly; this list view has no header or
        // footer.
        UserCard userCard = cardAdapter.getCards().get(position);
        CardInfoActivity.start(this, userCard, patientInfo);
    }

    /**
     * Keeps a reference to the list it is given; setCards swaps the reference without copying, and
     * the setDefaultCard callback edits the cards in place.
     */
    class CardListAdapter extends BaseAdapter {

        /**
         * The constructor replaces this initial empty list.
         */
        private List<UserCard> cards = new ArrayList<>();

        public CardListAdapter(List<UserCard> cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            // Standard holder reuse: a new row inflates its layout and stores the holder in its
            // tag, and a recycled row reads the holder back.
            if (convertView == null) {
                holder = new CardViewHolder(parent.getContext(), R.layout.view_item_patient_card_lv);
                convertView = holder.rootView;
                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder)convertView.getTag();
            }
            UserCard userCard = cards.get(position);
            // When the card type equals the 病例号 type, the row shows the patient id with no prefix;
            // any other type shows the sbNo prefix, hidden when empty, followed by the card
            // number.
            if (CardResult.Card.Type.病例号.getType().equals(userCard.getCardNoType())) {
                holder.cardNoPreText.setVisibility(View.GONE);
                holder.cardNoText.setText(userCard.getPatientId() + "");
            } else {
                if (TextUtils.isEmpty(userCard.getSbNo())) {
                    holder.cardNoPreText.setVisibility(View.GONE);
                } else {
                    holder.cardNoPreText.setVisibility(View.VISIBLE);
                }
                holder.cardNoPreText.setText(userCard.getSbNo() + "");
                holder.cardNoText.setText(userCard.getCardNo() + "");
                holder.cardTypeText.setText(userCard.getCardName() + "");
            }
            // The type text is set after the branch, so both card kinds show it.
            holder.cardTypeText.setText(userCard.getCardName() + "");
            holder.hosNumText.setText(userCard.getHosNum() + "");
            // The position is stored in each control's tag so that one shared listener can find
            // the card for any row.
            holder.deleteIcon.setTag(position);
            holder.deleteIcon.setOnClickListener(deleteClickListener);
            holder.defaultCheck.setTag(position);
            // The checked listener is attached before setChecked, so a state change made while
            // binding updates the label and clickability to match isDefault, recycled rows
            // included.
            holder.defaultCheck.setOnCheckedChangeListener(defaultCheckedListener);
            holder.defaultCheck.setOnClickListener(defaultClickListener);
            holder.defaultCheck.setChecked(userCard.isDefault());
            return convertView;
        }

        private OnClickListener deleteClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer pos = (Integer)v.getTag();
                UserCard userCard = cards.get(pos);
                deleteCard(userCard);
            }
        };
        /**
         * Tapping an unchecked box checks it on screen before the request is sent; both callbacks
         * then re-bind from isDefault, so the box goes back to unchecked if the server refuses.
         */
        private OnClickListener defaultClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer pos = (Integer)v.getTag();
                UserCard userCard = cards.get(pos);
                setDefaultCard((CheckBox)v, userCard);
            }

        };

        /**
         * A checked box is labelled "默认" and cannot be clicked, so the default can only move by
         * choosing another card.
         */
        private OnCheckedChangeListener defaultCheckedListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("默认");
                    buttonView.setClickable(false);// 默认不能点，需其他设为默认
                } else {
                    buttonView.setText("");
                    buttonView.setClickable(true);
                }
            }
        };

        public List<UserCard> getCards() {
            return cards;
        }

        public void setCards(List<UserCard> cards) {
            this.cards = cards;
        }

        /**
         * Shows the loading indicator and asks the server to make this card the default; errcode 1
         * clears every card's flag to "0" and sets this card's flag to "1". Example: A is the
         * default and B is tapped, so A becomes "0" and B becomes "1".
         */
        private void setDefaultCard(final CheckBox defaultCheck, final UserCard userCard) {
            MmApplication.getInstance().showLoadingIfOnline(CommUsedPatientDetailActivity.this);
            eventBuilder2.send(
                    new ApiRequests().setUserRegisterCardIsDefault(patientId, userSession.getCurrentUser().getIdNo(),
                            userCard.getPatientId(), userCard.getSbNo(), userCard.getCardNo(),
                            userCard.getCardNoType()),
                    NullResult.class, new LoginStatusCallback() {

                        @Override
                        public void onOtherSuccess(Object object, int errcode, String errmsg) {
                            if (errcode != 1) {
                                com.ab.c.d.a(MmApplication.getInstance(), errmsg);
                            } else {
                                for (Iterator<UserCard> iterator = cards.iterator(); iterator.hasNext();) {
                                    UserCard userCard = iterator.next();
                                    userCard.setIsDefault("0");
                                }
                                userCard.setIsDefault("1");
                            }
                            // Called whether or not the request succeeded, so the rows always
                            // match the flags in memory.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onOtherFailure(HttpException error, String msg) {
                            com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                            notifyDataSetChanged();
                        }
                    });
        }

        /**
         * Inflates the row layout once and keeps its six child views, so recycled rows skip
         * findViewById.
         */
        class CardViewHolder {

            private View rootView;

            private TextView cardNoPreText;
            private TextView cardNoText;
            private TextView cardTypeText;
            private TextView hosNumText;
            private CheckBox defaultCheck;
            private ImageView deleteIcon;

            public CardViewHolder(Context context, int layoutId) {
                rootView = View.inflate(context, layoutId, null);
                cardNoPreText = (TextView)rootView.findViewById(R.id.item_card_no_pre);
                cardNoText = (TextView)rootView.findViewById(R.id.item_card_no_aft);
                cardTypeText = (TextView)rootView.findViewById(R.id.item_card_type);
                hosNumText = (TextView)rootView.findViewById(R.id.item_hos_num);
                defaultCheck = (CheckBox)rootView.findViewById(R.id.radioButton);
                deleteIcon = (ImageView)rootView.findViewById(R.id.delete_iv);
            }
        }

    }

}
