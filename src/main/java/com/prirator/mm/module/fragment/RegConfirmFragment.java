/*
 * Drives the registration confirmation screen: it reads the hospital, schedule and patient from
 * the hosting activity's intent, shows them, and starts payment for the chosen patient and card.
 * Setup runs in order: hospital parameters set the card mode and reminder text, the insurance
 * offer is requested, then the patient is set and their card list is fetched. Patient and card
 * pickers are list dialogs backed by async request results, and activity results refresh those
 * lists. Paying creates a pre-order handler whose outcome opens the result screen and, on success,
 * can submit the optional insurance purchase.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.PayInfoDataNew;
import com.prirator.mm.entity.Payment;
import com.prirator.mm.entity.ProductParam;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.entity.receiver.CommonPaitentReceiver;
import com.prirator.mm.eventdispatch.api.IPay;
import com.prirator.mm.eventdispatch.impl.PreOrderPayHandler;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.CommUsedPatientActivity;
import com.prirator.mm.module.activity.CommUsedPatientDetailActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.module.activity.RegOrReserveResultActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.alipay.sdk.pay.AlipayActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class RegConfirmFragment extends BasicFragment {
	/**
	 * Kept in a field because onActivityResult later passes the Alipay result to this same
	 * handler; it is set only when the pay button passes the card check.
	 */
	private IPay payHandler;
	private View rootView;

	// View Injects type
	@ViewInject(R.id.frag_confirm_btn)
	private Button confirmButton;
	
	@ViewInject(R.id.include_baoxiao)
	private View baoxianView;
	@ViewInject(R.id.baoxian_checkBox)
	private CheckBox baoxianCheckBox;
	@ViewInject(R.id.baoxian_name_tv)
	private TextView baoxianNameView;
	@ViewInject(R.id.baoxian_provide_tv)
	private TextView baoxianProvideView;
	
	//就诊提醒相关
	@ViewInject(R.id.view_reminder_tips_title)
	private TextView reminderTitleView;
	@ViewInject(R.id.view_reminder_tips_content)
	private TextView reminderContentView;
	
	@ViewInject(R.id.frag_confirm_card_rl)
	private RelativeLayout cardLayout;
	@ViewInject(R.id.frag_confirm_patient_card_tx)
	private EditText cardNoEdit;
	@ViewInject(R.id.frag_confirm_pwd_rl)
	private RelativeLayout pwdLayout;
	@ViewInject(R.id.frag_confirm_patient_name_tx)
	private TextView patientNameView;
	@ViewInject(R.id.frag_confirm_doc_hos_tx)
	private TextView hospitalView;
	@ViewInject(R.id.frag_confirm_doc_name_tx)
	private TextView doctorNameView;
	@ViewInject(R.id.frag_confirm_doc_dep_tx)
	private TextView departmentView;
	@ViewInject(R.id.frag_confirm_doc_time_tx)
	private TextView timeView;
	@ViewInject(R.id.frag_confirm_doc_fee_tx)
	private TextView feeView;
	@ViewInject(R.id.frag_confirm_doc_num)
	private TextView waitNoLabelView;
	@ViewInject(R.id.frag_confirm_doc_num_tx)
	private TextView waitNoView;
	/**
	 * Insurance offer from the product-param request; stays null if that request fails or returns
	 * nothing, which hides the offer and skips submitInsurance.
	 */
	private ProductParam.BaoXian baoxian;

	// data
	private String hospitalCode;
	/**
	 * Current patient, card and schedule; every request and the pay call read these rather than
	 * the views.
	 */
	private PatientInfo patient;
	private CardResult.Card card;
	private Schedule schedule;

	// true : 普通门诊
	private boolean isGeneral;
	/**
	 * Filled only on the expert path; when isGeneral is true it stays null and is never shown or
	 * forwarded.
	 */
	private Expert expert;
	private String hospitalName;
	private String departmentName;
	private String patientId = "";
	private String patientName = "";
	private String patientPhone = "";
	/**
	 * "1" means the current account holder is the patient and the picker works; any other value,
	 * taken from FROM_PAY_CHECK, fixes the patient from the intent extras.
	 */
	private String fromPayCheck = "1";
	/**
	 * Forwarded unchanged to the result screen as FLAG_FIRST_VISIT.
	 */
	private String firstVisitFlag = "0";
	private String reservationFrom = "";
	/**
	 * 就诊人类型，默认本人。
	 * */
	private String visitType = "1";

	/**
	 * Built lazily per activity and reused while the view lives; onDestroyView drops both pickers.
	 */
	private ListDialog<PatientInfo> patientPicker;
	private List<PatientInfo> patientList;
	private ListDialog<CardResult.Card> cardPicker;
	private List<CardResult.Card> cardList;
	/**
	 * Empty card number used when no card can be found, which makes onPayClick show the add-card
	 * prompt instead of paying.
	 */
	private String defaultCardNo = "";
	/**
	 * A single space: it shows as blank but the trim() in loadCardList still treats it as empty,
	 * so a default card gets picked automatically.
	 */
	private String blankCardNo = " ";
	/**
	 * Index into the expert's schedule list; defaults to -1 when the extra is absent, but it is
	 * read only when the extra is present.
	 */
	private int scheduleIndex;
	/**
	 * Switched to the other pay type when the intent carries FROM_PAY_CHECK.
	 */
	private IPay.PayTypeId payTypeId = IPay.PayTypeId.挂号;

	public static RegConfirmFragment newInstance() {
		RegConfirmFragment fragment = new RegConfirmFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so rootView and all chosen data
		// outlive the activity view and are reused below.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate and inject only once; later calls return the same view with its state intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_reserve_or_registration_confirm_new, null);
			ViewUtils.inject(this, rootView);
			// Runs only when the view is first inflated, so a reused rootView keeps the chosen
			// patient and card.
			readIntentExtras();
		}
		// A retained rootView may still be attached to the old container, and adding a view that
		// already has a parent throws, so detach it first.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialogs belong to the current activity and are rebuilt for the next one.
		patientPicker = null;
		cardPicker = null;
	}

	/**
	 * Copies intent extras into fields, then runs setup in a fixed order: reminder and card mode
	 * first, so the blank card is in place before the async card list arrives.
	 */
	private void readIntentExtras() {
		Intent intent = getActivity().getIntent();
		// FROM_PAY_CHECK both replaces fromPayCheck and switches payTypeId; without the extra the
		// defaults "1" and the registration type stay.
		if (intent.hasExtra("FROM_PAY_CHECK")) {
			fromPayCheck = intent.getStringExtra("FROM_PAY_CHECK");
			payTypeId = IPay.PayTypeId.取号;
		}
		// The patient extras are taken only when all three are present, otherwise the empty
		// defaults remain.
		if (intent.hasExtra("INTENT_PATIENT_NAME") && intent.hasExtra("INTENT_PATIENT_ID")
				&& intent.hasExtra("INTENT_PATIENT_PHONE")) {
			patientName = intent.getStringExtra("INTENT_PATIENT_NAME");
			patientId = intent.getStringExtra("INTENT_PATIENT_ID");
			patientPhone = intent.getStringExtra("INTENT_PATIENT_PHONE");
		}
		if (intent.hasExtra("HOSPITAL_CODE") && intent.hasExtra("HOSPITAL_NAME")) {
			hospitalName = intent.getStringExtra("HOSPITAL_NAME");
			hospitalCode = intent.getStringExtra("HOSPITAL_CODE");
		}
		// Expert path: the schedule is picked out of the expert's own list by index, e.g. index 2
		// gives the third schedule.
		if (intent.hasExtra("EXPERT_DETAIL") && intent.hasExtra("EXPERT_SCHEDULE_INDEX")) {
			expert = intent.getParcelableExtra("EXPERT_DETAIL");
			scheduleIndex = intent.getIntExtra("EXPERT_SCHEDULE_INDEX", -1);
			schedule = expert.getSchedules().get(scheduleIndex);
			departmentName = intent.getStringExtra("DEPARTMENT_NAME");
			isGeneral = false;
		} else if (intent.hasExtra("GENERAL_DETAIL") && intent.hasExtra("DEPARTMENT_NAME")) {
			departmentName = intent.getStringExtra("DEPARTMENT_NAME");
			schedule = intent.getParcelableExtra("GENERAL_DETAIL");
			isGeneral = true;

		}
		if (intent.hasExtra("INTENT_RESERVATION_FROM")) {
			reservationFrom = intent.getStringExtra("INTENT_RESERVATION_FROM");
		}

		showReminderTips();

		// Keeps departmentName non-null, since it is shown and forwarded to the result screen.
		if (departmentName == null) {
			departmentName = "";
		}

		loadBaoxianInfo();
		loadPatientInfo();
	}

	/**
	 * Reads cached hospital parameters: code 2010 carries the card mode and code 2018 the reminder
	 * text, and the reminder views hide when that text is empty.
	 */
	private void showReminderTips() {
		String reminderText = "";
		List<HosParam> params = mDbEvent.getHosParams(hospitalCode);
		for (HosParam param : params) {
			// If several params share a code, each one is applied in turn and the last reminder
			// text wins.
			if (param.getParamCode().equals("2010")) {
				applyCardMode(param.getParamValue());
			} else if (param.getParamCode().equals("2018")) {
				// 就诊提醒
				reminderText = param.getParamValue();
			}
		}

		if (StringUtils.isEmpty(reminderText)) {
			reminderTitleView.setVisibility(View.GONE);
			reminderContentView.setVisibility(View.GONE);
		} else {
			reminderTitleView.setVisibility(View.VISIBLE);
			reminderContentView.setVisibility(View.VISIBLE);
			reminderContentView.setText(reminderText);
		}
	}

	/**
	 * Makes the card field read-only, resets the card to blank and hides both layouts, then
	 * re-shows them for the mode: "1" shows both, "2" shows only the card row, "3" or anything
	 * else leaves both hidden.
	 */
	private void applyCardMode(String cardMode) {
		// the card layouts stay hidden unless the hospital's card mode asks for them
		cardNoEdit.setKeyListener(null);
		setCard(new CardResult.Card(blankCardNo));
		cardLayout.setVisibility(View.GONE);
		pwdLayout.setVisibility(View.GONE);

		switch (cardMode) {
			case "1":
				cardLayout.setVisibility(View.VISIBLE);
				pwdLayout.setVisibility(View.VISIBLE);
				break;
			case "2":
				cardLayout.setVisibility(View.VISIBLE);
				pwdLayout.setVisibility(View.GONE);
				break;
			case "3":
				break;
		}
	}

	/**
	 * Fetches the patient's registration cards. If the card field is empty, the default card is
	 * picked; failing that, the first card is picked and the picker opens. A non-empty field opens
	 * the picker directly. An empty list, an error code or a failed request all fall back to
	 * defaultCardNo.
	 */
	private void loadCardList(String patientId) {
		MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
		mHttpEvent.send(new ApiRequests().getRegisterCardList(hospitalCode, patientId, mLoginEvent.getCurrentUser().getIdNo(),
				visitType), CardResult.class, new LoginStatusCallback() {

			@Override
			public void onOtherSuccess(Object result, int code, String message) {
				// The response can arrive after the fragment has left its activity; skip view
				// updates then.
				if (getActivity() == null) {
					return;
				}
				if (code == 1) {
					CardResult cardResult = (CardResult) result;
					cardList = cardResult.getBody();
					if (cardList == null || cardList.size() == 0) {
						setCard(new CardResult.Card(defaultCardNo));
						return;
					}
					// Callers clear the field first when they want automatic selection, e.g. after
					// switching patient; the blank " " card also counts as empty here.
					if (TextUtils.isEmpty(cardNoEdit.getText().toString().trim())) {
						boolean isDefaultCard = false;
						for (CardResult.Card card : cardList) {
							if (card.isDefault()) {
								isDefaultCard = true;
								setCard(card);
								break;
							}
						}
						if (!isDefaultCard) {
							setCard(cardList.get(0));
							showCardPicker(cardList);
						}
					} else {
						showCardPicker(cardList);
					}
				} else {
					// A non-success code shows the server message and leaves an empty card, so
					// paying is blocked until a card is added.
					com.ab.c.d.a(MmApplication.getInstance(), message);
					setCard(new CardResult.Card(defaultCardNo));
				}
			}

			@Override
			public void onOtherFailure(HttpException exception, String message) {
				if(getActivity() == null){
					return;
				}
				setCard(new CardResult.Card(defaultCardNo));
			}
		});
	}

	/**
	 * Resets the patient: the logged-in user when fromPayCheck is "1", otherwise the patient from
	 * the intent, with the name view's arrow removed and clicks disabled so the picker cannot
	 * open. The card request is async, so setPatient still runs before its result.
	 */
	private void loadPatientInfo() {
		confirmButton.setText("立即支付");
		PatientInfo patientInfo = new PatientInfo();
		if (fromPayCheck.equals("1")) {
			patientInfo.setPatientID(mLoginEvent.getCurrentUser().getIdNo());
			patientInfo.setPatientName(mLoginEvent.getCurrentUser().getName());
			patientInfo.setPatientPhoneNum(mLoginEvent.getCurrentUser().getPhoneNumber());
		} else {
			patientInfo.setPatientID(patientId);
			patientInfo.setPatientName(patientName);
			patientInfo.setPatientPhoneNum(patientPhone);
			patientNameView.setCompoundDrawables(null, null, null, null);
			patientNameView.setEnabled(false);
		}
		loadCardList(patientInfo.getPatientID());
		setPatient(patientInfo);
		showScheduleInfo();
	}

	/**
	 * The view's tag mirrors the patient ID alongside the shown name.
	 */
	private void setPatient(PatientInfo patientInfo) {
		this.patient = patientInfo;
		patientNameView.setText(patientInfo.getPatientName());
		patientNameView.setTag(patientInfo.getPatientID());
	}

	/**
	 * The field shows the card number or, per the getter's name, the patient ID; onPayClick checks
	 * the same value.
	 */
	private void setCard(CardResult.Card card) {
		this.card = card;
		cardNoEdit.setText(card.getCardNoOrPatientId());
	}

	/**
	 * Needs schedule set and, when isGeneral is false, expert too; both come from
	 * readIntentExtras.
	 */
	private void showScheduleInfo() {
		doctorNameView.setText(isGeneral ? "普通门诊" : expert.getExpertName());
		departmentView.setText(departmentName);
		hospitalView.setText(hospitalName);
		timeView.setText(schedule.getShowScTime());
		// Fee is shown with the currency unit appended, e.g. 12.5 becomes "12.5元".
		feeView.setText(schedule.getTotalFee() + "元");
		// The queue count shows only when the schedule has one, e.g. "5" becomes "5人 "; otherwise
		// both label and value are hidden.
		if (!StringUtils.isEmpty(schedule.getWaitNo())) {
			waitNoLabelView.setVisibility(View.VISIBLE);
			waitNoView.setVisibility(View.VISIBLE);
			waitNoView.setText(schedule.getWaitNo() + "人 ");
		} else {
			waitNoLabelView.setVisibility(View.GONE);
			waitNoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Always refetches the patient list before showing the picker, so edits made elsewhere appear.
	 */
	@OnClick(R.id.frag_confirm_patient_name_tx)
	public void onPickPatientClick(View view) {
		loadCommonPatients(true);
	}

	/**
	 * The dialog and its buttons are created once; each call only swaps the items and shows it
	 * again.
	 */
	private void showPatientPicker(List<PatientInfo> patientList) {
		if (patientPicker == null) {
			patientPicker = new ListDialog<>(getActivity());
			patientPicker.setItems(patientList);
			patientPicker.setItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Clearing the field makes loadCardList auto-select the new patient's default
					// card instead of opening the picker.
					cardNoEdit.setText("");
					setPatient(patientPicker.getItems().get(position));
					loadCardList(patient.getPatientID());
					patientPicker.dismiss();
				}
			});

			patientPicker.addButton("编辑就诊人", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is emptied before leaving so stale entries are not shown; the next
					// show sets fresh items.
					patientPicker.getItems().clear();
					Intent intent = new Intent(getActivity(), CommUsedPatientActivity.class);
					// The result for request 1234 comes back in onActivityResult, which reloads
					// patients without the picker.
					startActivityForResult(intent, 1234);
					patientPicker.dismiss();
				}
			});

			patientPicker.addButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patientPicker.dismiss();
				}
			});
		}
		patientPicker.setItems(patientList);
		patientPicker.show();
	}

	@OnClick(R.id.frag_confirm_pwd_rl)
	public void onCardManagerSelect(View view) {
		showCardPicker(cardList);
	}

	/**
	 * Same lazy build as the patient picker; item taps set the card directly without another
	 * request.
	 */
	private void showCardPicker(List<CardResult.Card> cardList) {
		if (cardPicker == null) {
			cardPicker = new ListDialog<>(getActivity());
			cardPicker.setItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					setCard(cardPicker.getItems().get(position));
					cardPicker.dismiss();
				}
			});

			cardPicker.addButton("编辑就诊卡", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves to the current patient's detail screen to manage cards.
					cardPicker.getItems().clear();
					CommUsedPatientDetailActivity.startFromFragment(getActivity(), RegConfirmFragment.this, patient, 1);
					cardPicker.dismiss();
				}
			});

			cardPicker.addButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardPicker.dismiss();
				}
			});
		}
		cardPicker.setItems(cardList);
		cardPicker.show();
	}

	/**
	 * With showListDialog true, the list goes into the picker. With false, the list is only used
	 * to check that the current patient still exists, falling back to the account holder, and then
	 * the cards are reloaded. An empty list ends here on either path.
	 */
	private void loadCommonPatients(final boolean showListDialog) {
		MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
		mHttpEvent.send(new ApiRequests().searchCommonUsers(mLoginEvent.getCurrentUser().getIdNo(), mLoginEvent.getCurrentUser().getSessionId(),
				""), CommonPaitentReceiver.class, new LoginStatusCallback() {

			@Override
			public void onOtherSuccess(Object result, int code, String message) {
				if (getActivity() == null) {
					return;
				}
				if (code != 1) {
					MmApplication.getInstance().showToast(message, 1);
				} else {
					CommonPaitentReceiver head = (CommonPaitentReceiver) result;
					patientList = head.getBody();
					// An empty or missing list returns quietly: no picker opens and the patient is
					// not reset.
					if (patientList == null || patientList.size() <= 0) {
						return;
					}

					// fall back to the account holder when the current patient is no longer listed
					if (!showListDialog) {
						// Matches by patient ID; the loop variable shadows the field, hence the
						// qualified RegConfirmFragment.this.patient.
						boolean haveSelf = false;
						for (PatientInfo patient : patientList) {
							if (patient.getPatientID().equals(RegConfirmFragment.this.patient.getPatientID())) {
								haveSelf = true;
								break;
							}
						}
						if (!haveSelf) {
							PatientInfo oneself = new PatientInfo();
							oneself.setPatientID(mLoginEvent.getCurrentUser().getIdNo());
							oneself.setPatientName(mLoginEvent.getCurrentUser().getName());
							oneself.setPatientPhoneNum(mLoginEvent.getCurrentUser().getPhoneNumber());
							setPatient(oneself);
						}
						// Card field is not cleared here, so if a card is already shown the picker
						// opens rather than auto-selecting.
						loadCardList(RegConfirmFragment.this.patient.getPatientID());
						return;
					}

					showPatientPicker(patientList);
				}
			}

			@Override
			public void onOtherFailure(HttpException error, String msg) {
				com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
			}
		});
	}

	@OnClick(R.id.frag_confirm_btn)
	public void onPayClick(View view) {
		// With no card number, a dialog offers a way to the patient detail screen instead of
		// paying.
		if (StringUtils.isEmpty(card.getCardNoOrPatientId())) {
			final SimpleMessageDialog dialog = new SimpleMessageDialog(getActivity(), true, "请至就诊人详情添加就诊卡记录");
			dialog.getWindow().getDecorView().findViewById(R.id.tv_dialog_mid).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommUsedPatientDetailActivity.startFromFragment(getActivity(), RegConfirmFragment.this, patient, 1);
					dialog.dismiss();
				}
			});
		} else {
			// The pay handler is an anonymous subclass that sends errors to the result screen,
			// home or login; startPay begins the flow and the callback receives the final payment.
			payHandler = new PreOrderPayHandler(RegConfirmFragment.this, hospitalCode, payTypeId, card,
					schedule.getScheduFlow(), patient.getPatientID(), new PreOrderPayHandler.PaymentCallback() {

						@Override
						public void onPaymentResult(String money, Payment result) {
							Intent intent = new Intent(getActivity(), RegOrReserveResultActivity.class);
							intent.putExtra("confrimType", ComConstant.ConfirmType.REG);
							intent.putExtra("FLAG_FIRST_VISIT", firstVisitFlag);
							// Trance status "0" means failure; any other value is treated as
							// success.
							if (result.getTranceStatus().equals("0")) {// 不成功
								intent.putExtra("resultType", ComConstant.ResultType.FAILED);
							} else {
								intent.putExtra("resultType", ComConstant.ResultType.SUCCESS);
								// Insurance is bought only after a successful payment, and only
								// when the offer loaded and its checkbox is ticked.
								submitInsurance(patient.getPatientID());
							}
							intent.putExtra("RESULT_SUCCESS_DATA", result);

							// Only the expert path forwards EXPERT_DETAIL, since expert is null
							// for general clinics.
							if (!isGeneral) {
								intent.putExtra("EXPERT_DETAIL", expert);
							}
							intent.putExtra("HOSPITAL_CODE", hospitalCode);
							intent.putExtra("DEPARTMENT_NAME", departmentName);
							intent.putExtra("HOSPITAL_NAME", hospitalName);

							intent.putExtra("RESULT_PATIENT_NAME", patient.getPatientName());
							intent.putExtra("RESULT_PATIENT_ID", patient.getPatientID());
							intent.putExtra("RESULT_PATIENT_DATE", schedule.getClinicDate());
							intent.putExtra("RESULT_PATIENT_TIME", schedule.getRealSeeTime());
							intent.putExtra("RESULT_PATIENT_FEE", result.getTotalFee());
							startActivity(intent);
						}
					}) {

				@Override
				public void showError(int code, String msg) {
					Intent intent = new Intent(getActivity(), RegOrReserveResultActivity.class);
					intent.putExtra("confrimType", ComConstant.ConfirmType.REG);
					intent.putExtra("resultType", ComConstant.ResultType.FAILED);
					intent.putExtra("RESULT_FAILED", msg);
					intent.putExtra("RESULT_FAILED_CODE", code);
					startActivity(intent);
				}

				@Override
				public void goHome() {
					Intent intent = new Intent();
					// Uses the activity that is current right now, since this fragment's own
					// activity may be gone; NEW_TASK lets it start from that context.
					intent.setClass(BasicActivity.getCurrentActivity(), MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BasicActivity.getCurrentActivity().startActivity(intent);

				}

				@Override
				public void goLogin() {
					RegConfirmFragment.this.mLogicEvent.redirectToLoginIfNeeded(BasicActivity.getCurrentActivity());
				}
			}.startPay();
		}
	}

	/* 获取保险信息 */
	private void loadBaoxianInfo() {
		// Silent request: it shows no loading or error UI, and on failure the insurance section
		// just keeps its initial visibility.
		mHttpEvent.send(new ApiRequests().getProductParam("baoxian_registerpage"), ProductParam.class,
				new LoginStatusCallback() {

			@Override
			public void onOtherSuccess(Object result, int code, String message) {
				if (code == 1) {
					ProductParam p = (ProductParam) result;
					// The param value is parsed as the insurance type; a null result leaves the
					// section untouched.
					baoxian = (ProductParam.BaoXian) p.getParamValue(ProductParam.BaoXian.class);
					if (baoxian != null) {
						baoxianView.setVisibility(View.VISIBLE);
						baoxianNameView.setText(baoxian.title);
						baoxianProvideView.setText(baoxian.subtitle);

						// Tapping the section opens the offer's URL in the news detail screen.
						baoxianView.setOnClickListener(new com.lidroid.xutils.view.b() {

							@Override
							public void a(View v) {
								NewsDetailActivity.start(v.getContext(), baoxian.url, false, false);
							}
						});
					}
				}
			}
		}.setSilent(true));

	}

	/* 提交保险信息 */
	private void submitInsurance(String patientId) {
		if (baoxian != null && baoxianCheckBox.isChecked()) {
			String sessionId = mLoginEvent.getCurrentUser().getSessionId();
			String ciId = baoxian.ciId;
			String ciName = baoxian.ciName;
			// Sent without a callback, so its result is ignored and does not affect the result
			// screen.
			mHttpEvent.send(new ApiRequests().buyci(patientId, sessionId, ciId, ciName),
					ProductParam.class, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns non-null only for an Alipay result; an empty sign string is treated as a failed
		// payment, otherwise the handler checks the payment status with the server.
		PayInfoDataNew alipayResult = AlipayActivity.parsePayResult(requestCode, resultCode, data);
		if (alipayResult != null) {
			if (TextUtils.isEmpty(alipayResult.getSignStr())) {
				payHandler.showError(-1, "订单支付失败");
			} else {
				payHandler.checkPayResult(true);
			}
		}
		// The request-code switch runs after the Alipay check whatever that check found.
		switch (requestCode) {
			case 99: {
				// Request 99 with result 999: in self mode the patient list is rechecked, and the
				// patient and cards are reloaded; loadPatientInfo resets the patient at once,
				// before the async check returns.
				if (resultCode == 999) {
					if (fromPayCheck.equals("1")) {
						loadCommonPatients(false);
					}

					loadPatientInfo();
				}
			}
				break;
			case 1: {
				// Request 1 with result 777: the field is cleared so the reloaded list
				// auto-selects the current patient's default card.
				if (resultCode == 777) {
					cardNoEdit.setText("");
					loadCardList(patient.getPatientID());
				}
			}
				break;
			case 1234: {
				// Back from the patient editor started with 1234, whatever the result: recheck
				// that the chosen patient still exists and reload their cards.
				loadCommonPatients(false);
			}
				break;
		}
	}
}
