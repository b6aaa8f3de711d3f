/*
 * Shows one registration or appointment record and lets the user pay for it, cancel it or book
 * again. The record comes either as a parcelable intent extra or from a network search by hospital
 * code and flow. Either way bindReservation fills the views, and the scroll view stays hidden
 * until it runs. The history flag, type id, pay status and cancel flag decide which banner,
 * buttons, tips and fields show. Cancelling goes through a confirm dialog, then maybe a card
 * dialog chosen by a hospital parameter, then the cancel request; paying and booking again wrap
 * the record's data for the schedule service or a confirm activity.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.dialog.CardCancelDialog;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.common.view.dialog.SimpleConfirmDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.Content;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.Tips;
import com.prirator.mm.entity.depschedule.DepsScheduleInfo;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.entity.receiver.ReservationReceiver;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.MyRegisterFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约或就诊详情
 */

@ContentView(R.layout.activity_reservation_detail)
public class ReservationOrDiagnoseDetailNewActivity extends BasicActivity {

    /**
     * Title for the fetch time; code here only ever makes it visible, and only when the
     * reservation has a non-empty fetch time, so otherwise the layout's default applies.
     */
    @ViewInject(R.id.take_the_No_time_title)
    private TextView takeTheNoTimeTitle;

    // 取号时间
    @ViewInject(R.id.take_the_No_time)
    private TextView takeTheNoTime;

    // 就诊时间
    @ViewInject(R.id.diagnose_time)
    private TextView diagnoseTime;

    // 就诊类型
    @ViewInject(R.id.diagnose_type)
    private TextView diagnoseType;

    // 就诊号
    @ViewInject(R.id.diagnose_no_title)
    private TextView diagnoseNoTitle;
    /**
     * Shown with its title only for type id "1" records, where it holds the order number; hidden
     * for every other type.
     */
    @ViewInject(R.id.diagnose_no)
    private TextView diagnoseNo;

    // 验证吗的标题
    @ViewInject(R.id.diagnose_code_title)
    private TextView diagnoseCodeTitle;

    // 验证码
    @ViewInject(R.id.diagnose_code)
    private TextView diagnoseCode;

    /**
     * Receives the reservation's total fee with "元" appended, so a fee of 15 reads "15元".
     */
    @ViewInject(R.id.diagnose_total)
    private TextView diagnoseTotal;

    @ViewInject(R.id.btn_pay)
    private Button payButton;


    // 姓名
    @ViewInject(R.id.patient_name)
    private TextView patientName;

    // 卡号
    @ViewInject(R.id.patient_card)
    private TextView patientCard;

    // 卡号
    @ViewInject(R.id.patient_card_title)
    private TextView patientCardTitle;

    // 身份证
    @ViewInject(R.id.patient_id)
    private TextView patientId;

    // 电话号码
    @ViewInject(R.id.patient_phone)
    private TextView patientPhone;

    // 提示
    @ViewInject(R.id.reservation_tips)
    private TextView reservationTips;


    /**
     * Made visible only for a non-history, non-type-"1" record whose tip is not red and whose
     * clinic date is not today.
     */
    @ViewInject(R.id.reservation_detail_line)
    private View reservationDetailLine;
    // 支付栏
    @ViewInject(R.id.pay_rl)
    private RelativeLayout payLayout;


    // 提示标题
    @ViewInject(R.id.prompt_title)
    private TextView promptTitle;

    // 提示内容
    @ViewInject(R.id.prompt_content_title)
    private TextView promptContentTitle;


    /**
     * Recreated on every successful schedule search made when booking again.
     */
    private DocScheduleDialog scheduleDialog;

    /**
     * Looked up in initEvent and read only when the user confirms a cancel, to fetch the
     * hospital's parameters.
     */
    private HosRepository paramService;

    /**
     * Image loader that shows the default doctor drawable; created in onCreate before
     * bindReservation uses it for the doctor photo.
     */
    private BitmapUtils bitmapUtils = null;
    /**
     * The record on screen, set from the intent extra or from the first item of the search result;
     * bindReservation swaps a null for an empty Reservation, so later code can call its getters on
     * an object.
     */
    private Reservation reservation;

    /**
     * Hidden in onCreate and shown by bindReservation, so a half-filled page never appears while
     * data loads.
     */
    @ViewInject(R.id.reservation_detail_sc)
    ScrollView detailScroll;

    /**
     * Top banner showing the first tip's first content; red background with white text when that
     * tip's type is "12", otherwise yellow or white.
     */
    @ViewInject(R.id.tv_time_left)
    private TextView timeLeft;

    @ViewInject(R.id.reservation_detail_doc_name)
    private TextView docName;

    /**
     * Visible only for history records whose status is "0", "1" or "2"; other statuses hide it.
     */
    @ViewInject(R.id.diagnose_state)
    private TextView diagnoseState;

    @ViewInject(R.id.reservation_detail_doc_dep)
    private TextView docDepartment;

    /**
     * Shows the reservation's expert title text.
     */
    @ViewInject(R.id.reservation_detail_status)
    private TextView docTitle;

    @ViewInject(R.id.reservation_detail_doc_hos)
    private TextView docHospital;


    @ViewInject(R.id.reservation_detail_doc_img)
    private ImageView docImage;


    /**
     * Picks the history layout: the "再次预约" title action, no banner or pay button, a status label,
     * and no prompt section. It starts false and is only assigned from primitive booleans, so
     * unboxing it never meets null.
     */
    private Boolean isHistory = false;


    /**
     * Read from the intent only in fetch mode and sent with the search request; getStringExtra
     * gives null when the extra is absent.
     */
    private String hospitalCode = "";

    /**
     * Flow identifier read from the intent in fetch mode and passed as the last argument of the
     * search request.
     */
    private String registerFlow = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before any view field is touched; every @ViewInject field is null
        // until then.
        ViewUtils.inject(this);

        // Built before either branch below, because bindReservation may run right away in the
        // extra branch and calls display on this loader.
        bitmapUtils = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.bg_doctor_default);

        // Comes after injection because it configures the inherited title views.
        initTitleBar();

        detailScroll.setVisibility(View.INVISIBLE);
        // With no parcelable record in the intent, the page loads one over the network and binds
        // it asynchronously; otherwise it binds at once with the history flag the caller passed.
        if (!getIntent().hasExtra("reservation_diagnose_detail")) {

            hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
            registerFlow = getIntent().getStringExtra("flow");

            // 获取列表
            loadReservation();

        } else {
            //获取到该预约对象
            reservation = getIntent().getParcelableExtra("reservation_diagnose_detail");
            // 判断是否历史挂号记录
            isHistory = getIntent().getBooleanExtra("FLAG_MY_REGISTER_HISTORY", false);

            //帮定控件
            bindReservation();
        }

    }

    private void loadReservation() {
        // The loading indicator is started here, and request and reply go through the inherited
        // eventBuilder2 with a LoginStatusCallback.
        MmApplication.getInstance().showLoadingIfOnline(ReservationOrDiagnoseDetailNewActivity.this);
        ApiRequests apiRequests = new ApiRequests();
        // Searches the current user's registrations for this hospital and flow, sending the user's
        // id number and session id; the reply is parsed as a ReservationReceiver.
        eventBuilder2.send(apiRequests.searchUserRegisterInfoByType(
                hospitalCode, userSession.getCurrentUser().getIdNo(), "", 0, userSession.getCurrentUser().getSessionId(), registerFlow),
                ReservationReceiver.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object obj, int status, String statusDes) {
                        // Status 1 is the success code in every callback of this class; any other
                        // status shows the server's description in a toast.
                        if (status == 1) {
                            ReservationReceiver result = (ReservationReceiver) obj;
                            List<Reservation> list = result.getBody();
                            if (list != null && list.size() != 0) {
                                // Only the first record of the list is shown; an empty or null
                                // list leaves reservation null.
                                reservation = list.get(0);
                                if (reservation != null) {
                                    // The record itself marks history with the string "1"; any
                                    // other value keeps the current-record layout.
                                    isHistory = reservation.getIsHistory().equals("1");
                                }
                            }
                        } else {
                            MmApplication.getInstance().showToast(statusDes, 1);
                        }
                        // Binding runs on success and on error status alike, so the hidden scroll
                        // view is always revealed; with no record an empty Reservation gets bound.
                        bindReservation();
                    }

                    @Override
                    public void onOtherFailure(HttpException arg0, String arg1) {
                        // The failure path also binds first, so the page becomes visible before
                        // the network error message is passed to com.ab.c.d.a.
                        bindReservation();
                        // 连接超时, 服务器异常
                        com.ab.c.d.a(ReservationOrDiagnoseDetailNewActivity.this,
                                getResources().getString(
                                        R.string.net_error_msg));
                    }

                });
    }

    /**
     * 初始化
     */
    protected void initTitleBar(){
        // The right-hand title text is sized to wrap content and hidden here; bindReservation
        // reveals it as "再次预约" only for history records, and a tap reaches onClick's
        // reg_title_right_tx case.
        super.initTitleBarWithRight();
        titleText.setText("预约挂号详情");
        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rightTitleText.setLayoutParams(rightLp);
        rightTitleText.setTextSize(16);
        rightTitleText.setPadding(0, 0, 10, 0);
        rightTitleText.setVisibility(View.INVISIBLE);
    }


    /**
     * 处理帮定数据
     */
    private void bindReservation() {

        // Reveals the scroll view hidden in onCreate; this is the only place it becomes visible.
        detailScroll.setVisibility(View.VISIBLE);

        if(reservation == null) {
            // An empty placeholder keeps the getters below callable when loading found nothing or
            // failed.
            reservation = new Reservation();
        }

        // History records get the rebook action and a status label in place of the countdown
        // banner and pay button.
        if (isHistory) {
            // 显示"再次预约"
            rightTitleText.setText("再次预约");
            rightTitleText.setVisibility(View.VISIBLE);

            // 不显示左上角倒计时
            timeLeft.setVisibility(View.GONE);
            // 不显示挂号按钮
            payButton.setVisibility(View.GONE);
            // 显示预约单状态
            diagnoseState.setVisibility(View.VISIBLE);

            // Status "0" shows 已违约, "1" 已取消, "2" 已就诊; any other value hides the label entirely.
            if (reservation.getStatus().equals("0")) {
                diagnoseState.setText("已违约");
            } else if (reservation.getStatus().equals("1")) {
                diagnoseState.setText("已取消");
            } else if (reservation.getStatus().equals("2")) {
                diagnoseState.setText("已就诊");
            } else {
                diagnoseState.setVisibility(View.GONE);
            }

            // 第一行的布局应该显示
            payLayout.setVisibility(View.VISIBLE);
        } else {
            // 挂号单类型
            if (reservation.getTypeId().equals("1")) {
                // Type "1" records hide the pay bar and show the register number; the banner text
                // comes from the first tip.
                String tt = "";
                boolean isRed = false;
                // The broad catch covers a null tips list, empty lists and a missing tip type,
                // leaving an empty banner text and a non-red style.
                try {
                    tt = reservation.getTips().get(0).getContents().get(0).getContent();
                    isRed = "12".equals(reservation.getTips().get(0).getTipType());
                } catch (Exception e) {
                    Log.e("dev_user", "tips error");
                }
                timeLeft.setVisibility(View.VISIBLE);
                // A red tip is set as plain text, while the other branch parses the tip text as
                // HTML on a yellow background.
                if (isRed && !isHistory) {
                    timeLeft.setText(tt);
                    timeLeft.setTextColor(getResources().getColor(R.color.white));
                    timeLeft.setBackgroundColor(getResources().getColor(R.color.tips_color_red));
                } else {
                    timeLeft.setText(Html.fromHtml(tt));
                    timeLeft.setBackgroundColor(getResources().getColor(R.color.tips_color_yellow));
                }
                payLayout.setVisibility(View.GONE);

                // 挂号单就诊号
                diagnoseCodeTitle.setText("就诊号");
                diagnoseCode.setText(reservation.getRegisterNo());
            } else {
                // Records of any other type show the verify code and keep the pay bar, whose
                // contents depend on the pay status and cancel flag below.
                diagnoseCodeTitle.setText("预约验证码");
                diagnoseCode.setText(reservation.getVerifyCode());
                payLayout.setVisibility(View.VISIBLE);
                // 判断是否当天，就是剩余小时数
                String days = DateUtil.daysBetween(DateUtil.getCurrentDateTime(),reservation.getClinicDate());
                // Same-day is true only when the helper returns the string "0" for the days
                // between now and the clinic date.
                boolean isCurrentDay = days.equals("0");
                String timeLeftContent = "";
                boolean isRed = false;
                try {
                    timeLeftContent = reservation.getTips().get(0).getContents().get(0).getContent();
                    isRed = "12".equals(reservation.getTips().get(0).getTipType());
                } catch (Exception e) {
                    Log.e("dev_user", "tips error");
                }
                // Banner priority: a red tip (type "12") first; otherwise same-day gets yellow,
                // and any other day gets white with the divider line shown.
                if (isRed && !isHistory) {
                    timeLeft.setText(timeLeftContent);
                    timeLeft.setTextColor(getResources().getColor(R.color.white));
                    timeLeft.setBackgroundColor(getResources().getColor(R.color.tips_color_red));
                } else if (isCurrentDay) {
                    timeLeft.setVisibility(View.VISIBLE);
                    timeLeft.setText(Html.fromHtml(timeLeftContent));
                    timeLeft.setBackgroundColor(getResources().getColor(R.color.tips_color_yellow));
                } else {
                    timeLeft.setVisibility(View.VISIBLE);
                    timeLeft.setText(Html.fromHtml(timeLeftContent));
                    timeLeft.setBackgroundColor(getResources().getColor(R.color.white));
                    reservationDetailLine.setVisibility(View.VISIBLE);
                }
                // 取号时间
                if (!TextUtils.isEmpty(reservation.getFetchTime())) {
                    takeTheNoTime.setText(reservation.getFetchTime());
                    takeTheNoTimeTitle.setVisibility(View.VISIBLE);
                }
                // Whether the record's hospital supports payment is asked of the inherited
                // scheduleService by hospital code.
                boolean isPaySupported = scheduleService.isValidCode(reservation.getHospitalCode());
                // Pay status "1" marks a record still to be paid; hospitals without payment
                // support get an explanatory tip in place of the button.
                if (reservation.getNeedPayStatus().equals("1")) {
                    if (!isPaySupported) {
                        reservationTips.setVisibility(View.VISIBLE);
                        reservationTips.setText(getResources().getString(R.string.payment_unsupported));
                        reservationTips.setTextColor(getResources().getColor(R.color.blue_tx_color));
                        payButton.setVisibility(View.GONE);
                    } else {
                        // 有取号时间时显示支付截止提醒
                        if (!StringUtils.isBlank(reservation.getFetchTime())) {
                            showPaymentReminder(reservation.getFetchTime());
                        } else {
                            reservationTips.setVisibility(View.GONE);
                        }
                        // A view holds one click listener, so this replaces the @OnClick binding
                        // and taps go to goToPayConfirm instead of onClick's btn_pay case.
                        payButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPayConfirm(reservation);
                            }
                        });
                    }
                } else {
                    // Already-paid or no-pay records: on the clinic day the whole pay bar
                    // disappears; before it, cancel flag "1" turns the button into a blue
                    // unregister button, and any other flag hides it and shows the red outdated
                    // tip.
                    if (isCurrentDay) {
                        payLayout.setVisibility(View.GONE);
                    } else {
                        if (reservation.getCancelFlag().equals("1")) { // 可退号
                            payButton.setVisibility(View.VISIBLE);
                            payButton.setBackgroundResource(R.drawable.selector_blue_btn_bg);
                            int colorId = getResources().getColor(R.color.white);
                            payButton.setTextColor(colorId);
                            String text = getResources().getString(R.string.my_register_btn_unregister);
                            payButton.setText(text);
                            payButton.setClickable(true);
                            reservationTips.setVisibility(View.GONE);
                            // Again replaces the annotation listener, so the button opens the
                            // cancel dialog instead of any pay flow.
                            payButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showCancelDialog(reservation);
                                }
                            });
                        } else {    // 不可退号
                            payButton.setVisibility(View.GONE);
                            reservationTips.setVisibility(View.VISIBLE);
                            String text = getResources().getString(R.string.unregister_outdate);
                            int colorId = getResources().getColor(R.color.red_tx_color);
                            reservationTips.setTextColor(colorId);
                            reservationTips.setText(text);
                        }
                    }
                }
            }

        }

        // Doctor, hospital, time and patient fields below are filled for every record, history or
        // not.
        bitmapUtils.display(docImage, reservation.getImgUrl());
        // 医生姓名
        docName.setText(reservation.getExpertName());
        // 科室
        docDepartment.setText(reservation.getDepartmentName());
        // 头衔
        docTitle.setText(reservation.getExpertTitle());
        docHospital.setText(reservation.getHospitalName());

        // 就诊时间
        diagnoseTime.setText(
                DateUtil.formatDateWithPeriod(reservation.getClinicDate(), reservation.getSeeTime()));

        // 就诊类型
        if (!reservation.getExpertId().equals("")) {
            diagnoseType.setText("专家号");
            docName.setText(reservation.getExpertName());
        } else {
            diagnoseType.setText("普通门诊");
            docName.setText("普通门诊");
        }

        // 就诊类型
        if (reservation.getTypeId().equals("1")) {
            diagnoseCodeTitle.setText("就诊号");
            diagnoseCode.setText(reservation.getRegisterNo());
            diagnoseNoTitle.setVisibility(View.VISIBLE);
            diagnoseNo.setVisibility(View.VISIBLE);
            diagnoseNo.setText(reservation.getOrderNo());
        } else {
            diagnoseCodeTitle.setText("预约验证码");
            diagnoseCode.setText(reservation.getVerifyCode());
            diagnoseNoTitle.setVisibility(View.GONE);
            diagnoseNo.setVisibility(View.GONE);
        }


        // 总金额
        diagnoseTotal.setText(reservation.getTotalFee() + "元");
        // 姓名
        patientName.setText(reservation.getName());

        // 显示卡号
        if (reservation.getTypeId().equals("1")) {
            // The card number row appears only for type "1" records.
            patientCard.setVisibility(View.VISIBLE);
            patientCardTitle.setVisibility(View.VISIBLE);
            patientCard.setText(reservation.getCardNo());
        } else {
            patientCardTitle.setVisibility(View.GONE);
            patientCard.setVisibility(View.GONE);
        }

        // 身份证号码
        patientId.setText(Validator.maskString(reservation.getIdNo(), true));

        // The phone's masking flag is false only when the record's id number equals the logged-in
        // user's id number; every other record gets true.
        boolean becomePublic = true;
        if (userSession.getCurrentUser().getIdNo().equals(reservation.getIdNo())) {
            becomePublic = false;
        }
        // 电话号码
        patientPhone.setText(Validator.maskString(reservation.getPhone(), becomePublic));

        // History records hide the prompt section; others build its text from the record's tips
        // message first and then show it.
        if (isHistory) {
            promptContentTitle.setVisibility(View.GONE);
            promptTitle.setVisibility(View.GONE);
        } else {
            // 提示内容
            showPromptContent();
            promptContentTitle.setVisibility(View.VISIBLE);
            promptTitle.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示提示内容
     */
    private void showPromptContent() {
        // Builds HTML only when the tips message has type "2". Each non-blank subtitle becomes
        // grey text and each non-blank content blue text, each followed by a line break. Any other
        // type, or no message, gives empty text.
        StringBuffer buffer = new StringBuffer();
        Tips temp = reservation.getTipsMessage();

        if (temp != null) {
            Log.d("aaa", temp.getTipType());
        }
        if (temp != null && temp.getTipType().equals("2")) {
            for (Content c : temp.getContents()) {
                if (!StringUtils.isBlank(c.getSubTitle())) {
                    buffer.append("<font color='#666666'>")
                            .append(c.getSubTitle())
                            .append("</font>")
                            .append("<br />");
                }
                if (!StringUtils.isBlank(c.getContent())) {
                    buffer.append("<font color='#1D8BF2'>")
                            .append(c.getContent())
                            .append("</font>")
                            .append("<br />");
                }
            }
            // Every appended piece ends with a break, so the last break is at the very end and
            // deleting from it strips only the trailing one. Example: subtitle "A" and content "B"
            // give grey "A", a break, then blue "B" with no break after it.
            int lastIndex = buffer.lastIndexOf("<br />");
            if (lastIndex >= 0) {
                buffer.delete(lastIndex, buffer.length());
            }
        }
        promptContentTitle.setText(Html.fromHtml(buffer.toString()));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Stores the hospital parameter repository that showCancelDialog reads when the user
        // confirms a cancel.
        paramService = (HosRepository) getEvent(HosRepository.class);
    }

    public void showCancelDialog(final Reservation reservation) {
        // Cancel confirmation dialog; only its confirm branch does anything, and its buttons are
        // labelled and shown at the end of this method.
        final SimpleConfirmDialog cancelDialog = new SimpleConfirmDialog(this, "您确定要取消本次预约吗？", new DialogActionListener() {
            @Override
            public void onConfirm() {
                // The value of hospital parameter "2005" selects the cancel flow. "1" asks for
                // card number and password, "2" asks for card number only, and any other value,
                // including a missing parameter, cancels directly. With no parameters at all,
                // confirming also cancels directly.
                List<HosParam> paramList = paramService.getHosParams(reservation.getHospitalCode());
                if (paramList != null && paramList.size() > 0) {
                    String flagId = "";
                    for (int i = 0; i < paramList.size(); i++) {
                        // The loop stops at the first parameter with code 2005, so a later
                        // duplicate is ignored; with none found flagId stays empty and the switch
                        // falls to default.
                        if (paramList.get(i).getParamCode().equals("2005")) {
                            flagId = paramList.get(i).getParamValue();
                            break;
                        }
                    }
                    switch (flagId) {
                        case "1":
                            // Card number and password are collected from the full card dialog and
                            // both are sent with the cancel request; the dialog's cancel button
                            // does nothing.
                            final CardCancelDialog cardDialog = new CardCancelDialog(ReservationOrDiagnoseDetailNewActivity.this);
                            cardDialog.showFullDialog("请填写就诊卡和密码：",new DialogActionListener() {
                                @Override
                                public void onConfirm() {
                                    cancelReservation(reservation, cardDialog.getCardNo(), cardDialog.getCardPwd());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            cardDialog.setButtonTexts("取消", "确定");
                            cardDialog.show();
                            break;
                        case "2":
                            // Only the card number is collected here, and the password goes to the
                            // request as an empty string.
                            final CardCancelDialog cardDialog2 = new CardCancelDialog(ReservationOrDiagnoseDetailNewActivity.this);
                            cardDialog2.showCardNoDialog(getString(R.string.simpledialog_content_card_pwd),new DialogActionListener() {
                                @Override
                                public void onConfirm() {
                                    cancelReservation(reservation, cardDialog2.getCardNo(), "");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            cardDialog2.setButtonTexts("取消", "确定");
                            cardDialog2.show();
                            break;
                        default:
                            cancelReservation(reservation, "", "");
                            break;
                    }
                } else {
                    cancelReservation(reservation, "", "");
                }
            }

            @Override
            public void onCancel() {
                return;
            }
        });

        // Labels are set after construction and just before show.
        cancelDialog.setButtonTexts("取消","确定");
        cancelDialog.show();
    }

    private void cancelReservation(final Reservation reservation, String cardNo, String cardPwd) {
        // Sends the cancel request with hospital code, card number, an empty string, card
        // password, the user's id number, the record's register flow and source, and the session
        // id; the reply is parsed as NullResult.
        MmApplication.getInstance().showLoadingIfOnline(ReservationOrDiagnoseDetailNewActivity.this);
        ApiRequests requests = new ApiRequests();
        eventBuilder2.send(requests.cancelPreRegister(reservation.getHospitalCode(), cardNo, "", cardPwd,
                        userSession.getCurrentUser().getIdNo(), reservation.getRegisterFlow(), reservation.getReservationFrom(), userSession.getCurrentUser().getSessionId()),
                NullResult.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object obj, int status, String statusDes) {
                        if (status != 1) {
                            MmApplication.getInstance().showToast(statusDes, 1);
                        } else {
                            // On success it raises MyRegisterFragment's static needRefresh flag,
                            // toasts, sets result code 777 for the caller and finishes; any other
                            // status only shows the server's message.
                            MyRegisterFragment.needRefresh = true;
                            MmApplication.getInstance().showToast("退约成功", 1);
                            setResult(777);
                            finish();
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException arg0, String arg1) {
                        // A network failure only shows a toast and leaves the page open so the
                        // user can try again.
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), 1);
                    }
                });
    }

    private void goToPayConfirm(Reservation reservation) {
        // Wraps the record into a single Schedule, and an Expert holding that one schedule at
        // index 0, the shape the schedule service takes.
        Schedule schedule = new Schedule();
        schedule.setClinicDate(reservation.getClinicDate());
        schedule.setSeeTime(reservation.getSeeTime());
        schedule.setTotalFee(reservation.getTotalFee());
        schedule.setScheduFlow(reservation.getRegisterFlow());
        schedule.setRegisterFlag(reservation.getTypeId());

        Expert expert = new Expert();
        expert.setExpertName(reservation.getExpertName());
        ArrayList<Schedule> list = new ArrayList<Schedule>();
        list.add(schedule);
        expert.setSchedules(list);

        // A blank or whitespace-only expert id submits the plain schedule booking; otherwise the
        // expert appointment is submitted with schedule index 0. Both calls carry the patient's id
        // number, name, phone and card number.
        if (reservation.getExpertId().trim().isEmpty()) {
            scheduleService.submitScheduleBooking(this, schedule,
                    ComConstant.ConfirmType.REG,
                    reservation.getHospitalCode(),
                    reservation.getHospitalName(),
                    reservation.getDepartmentName(),
                    reservation.getReservationFrom(),
                    reservation.getIdNo(),
                    reservation.getName(),
                    reservation.getPhone(),
                    reservation.getCardNo(),"0");

        } else {
            scheduleService.submitExpertAppointment(this, expert, 0,
                    ComConstant.ConfirmType.REG,
                    reservation.getHospitalCode(),
                    reservation.getHospitalName(),
                    reservation.getDepartmentName(),
                    reservation.getReservationFrom(),
                    reservation.getIdNo(),
                    reservation.getName(),
                    reservation.getPhone(),
                    reservation.getCardNo(),"0");
        }
    }

    /**
     * 显示支付时间提醒
     *
     * @param endTime
     */
    private void showPaymentReminder(String endTime) {
        // Shows the reservation tip in red, with the given end time filled into the payment
        // reminder format string by String.format.
        reservationTips.setVisibility(View.VISIBLE);
        int colorId = getResources().getColor(R.color.red_tx_color);
        reservationTips.setTextColor(colorId);
        String format = getResources().getString(R.string.payment_datetime_reminder);
        String text = String.format(format, endTime);
        reservationTips.setText(text);
    }


    @OnClick({R.id.img_title_back, R.id.btn_pay,R.id.reg_title_right_tx})
    private void onClick(View v) {
        // Back finishes the page; the pay case runs only while the button still has its annotation
        // listener, since bindReservation may replace it.
        switch (v.getId()) {
            case R.id.img_title_back : {
                this.finish();
                break;
            }

            case R.id.btn_pay : {
                // Builds the same one-schedule Expert as goToPayConfirm, with the schedule at
                // index 0.
                Schedule schedule = new Schedule();
                schedule.setClinicDate(reservation.getClinicDate());
                schedule.setSeeTime(reservation.getSeeTime());
                schedule.setTotalFee(reservation.getTotalFee());
                schedule.setScheduFlow(reservation.getRegisterFlow());
                schedule.setRegisterFlag(reservation.getTypeId());

                Expert expert = new Expert();
                expert.setExpertName(reservation.getExpertName());
                ArrayList<Schedule> list = new ArrayList<Schedule>();
                list.add(schedule);
                expert.setSchedules(list);

                // Hospital code "13107", after trimming, opens RegOrReserveConfirmActivity
                // directly with the expert, index 0, hospital, department and patient extras;
                // every other hospital goes through the schedule service's confirm calls.
                if (reservation.getHospitalCode().trim().equals("13107")) {
                    Intent intent = new Intent(
                            ReservationOrDiagnoseDetailNewActivity.this, RegOrReserveConfirmActivity.class);
                    intent.putExtra("EXPERT_DETAIL", expert);
                    intent.putExtra("EXPERT_SCHEDULE_INDEX", 0);
                    intent.putExtra("HOSPITAL_NAME", reservation.getHospitalName());
                    intent.putExtra("HOSPITAL_CODE", reservation.getHospitalCode());
                    intent.putExtra("DEPARTMENT_NAME", reservation.getDepartmentName());
                    intent.putExtra("confrimType", ComConstant.ConfirmType.REG);
                    intent.putExtra("INTENT_PATIENT_ID", reservation.getIdNo());
                    intent.putExtra("INTENT_PATIENT_NAME", reservation.getName());
                    intent.putExtra("INTENT_CARD_NO", reservation.getCardNo());
                    intent.putExtra("FROM_PAY_CHECK", "0");
                    intent.putExtra("INTENT_RESERVATION_FROM", reservation.getReservationFrom());
                    startActivity(intent);
                } else {
                    // As in goToPayConfirm, a blank expert id confirms a plain schedule booking
                    // and any other id confirms an expert appointment.
                    if (reservation.getExpertId().trim().isEmpty()) {
                        scheduleService.confirmScheduleBooking(this,
                                schedule,
                                ComConstant.ConfirmType.REG,
                                reservation.getHospitalCode(),
                                reservation.getHospitalName(),
                                reservation.getDepartmentName());


                    } else {
                        scheduleService.confirmExpertAppointment(this,
                                expert,
                                0,
                                ComConstant.ConfirmType.REG,
                                reservation.getHospitalCode(),
                                reservation.getHospitalName(),
                                reservation.getDepartmentName(),
                                reservation.getReservationFrom());
                    }

                }


                break;
            }
            case R.id.reg_title_right_tx: {
                // Booking again is offered only on history records, because the title text that
                // fires this case is shown only for them; the tap is also logged as an analytics
                // event.
                showScheduleDialog(reservation);
                MobclickAgent.onEvent(this, "minereg_digdetail_reseragain_um_eid");
                break;
            }
            default : {break;}
        }
    }

    private void showScheduleDialog(final Reservation reservation) {

        MmApplication.getInstance().showLoadingIfOnline(ReservationOrDiagnoseDetailNewActivity.this);

        ApiRequests requests = new ApiRequests();
        // Asks for schedules of the record's hospital, department and expert, with a fixed "123"
        // argument and the user's session and id number; the reply is parsed as DepsScheduleInfo.
        eventBuilder2.send(requests.searchSchedule(reservation.getHospitalCode(), reservation.getDepartmentId(),
                        reservation.getExpertId(), "123", userSession.getCurrentUser().getSessionId(),
                        userSession.getCurrentUser().getIdNo()),
                DepsScheduleInfo.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object obj, int status, String statusDes) {
                        if (status == 1) {
                            DepsScheduleInfo result = (DepsScheduleInfo) obj;
                            Expert expert = new Expert();
                            List<Expert> experts = result.getExpertBody();
                            // With no expert id, the schedules are wrapped in an empty Expert;
                            // with an id, the first expert in the result is used.
                            if (StringUtils.isBlank(reservation.getExpertId())) {
                                expert.setSchedules(result.getSchedules());
                            } else {
                                if (experts == null || experts.size() <= 0) {
                                    // With an expert id but no experts returned, it builds a
                                    // SimpleMessageDialog saying the doctor has no schedule and
                                    // returns before any schedule dialog is created.
                                    new SimpleMessageDialog(ReservationOrDiagnoseDetailNewActivity.this, true, "该医生暂无排班");
                                    return;
                                } else {
                                    expert = experts.get(0);
                                }
                            }
                            // A new dialog is built for each successful search with the record's
                            // hospital and department, filled with the chosen expert's schedules,
                            // then shown.
                            scheduleDialog = new DocScheduleDialog(ReservationOrDiagnoseDetailNewActivity.this, scheduleService, reservation.getHospitalCode(),
                                    reservation.getHospitalName(), reservation.getDepartmentName());
                            scheduleDialog.updateSchedules(expert, "");
                            scheduleDialog.show();
                        } else {
                            com.ab.c.d.a(MmApplication.getInstance(), statusDes);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException arg0, String arg1) {
                        com.ab.c.d.a(MmApplication.getInstance(), MmApplication.getInstance().getString(R.string.net_error_msg));
                    }
                });
    }

}
