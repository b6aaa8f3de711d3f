/*
 * Lets the user add a visit card for a patient in three ordered steps: hospital, card type, then
 * card number, followed by saving. Choosing a hospital returns with request code 55, which resets
 * the type and number and auto-selects the first card type that hospital offers. The type and
 * number pickers share one popup routine. For the number, either linked cards filtered to the
 * chosen type are shown, or an input dialog opens that can hand off to the social or medical card
 * screens. hospitalCode, selectedCard and the number field are the shared state;
 * checkPrerequisites enforces the order. A successful save, or a child screen returning 8412 or
 * 9622, finishes with result 777.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.InputCardDialog;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_add_card)
public class CardAddActivity extends BasicActivity {
	@ViewInject(R.id.add_card_hos_selector) private TextView hospitalSelector;
	@ViewInject(R.id.add_card_type_selector) private TextView typeSelector;
	@ViewInject(R.id.add_card_no_input) private TextView cardNoInput;
	@ViewInject(R.id.view_reminder_tips_content) private TextView reminderTips;
	private PatientInfo patientInfo;
	private PopupDialog<CardResult.Card> popupDialog;

	/**
	 * Empty until a hospital is chosen; checkPrerequisites refuses every query and the save while
	 * it is empty.
	 */
	private String hospitalCode = "";

	/**
	 * Starts as a fresh Card and is replaced by a picked type or number entry; a hospital change
	 * resets it to a fresh one.
	 */
	private CardResult.Card selectedCard = new CardResult.Card();

	/**
	 * Uses request code 1; the caller receives 777 when a card was added.
	 */
	public static void start(BasicActivity activity, PatientInfo patientInfo) {
		Intent intent = new Intent(activity, CardAddActivity.class);
		intent.putExtra("patient_info", patientInfo);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come first because readPatientInfo ends in showReminderTips, which writes
		// to the injected reminderTips.
		ViewUtils.inject(CardAddActivity.this);
		initTitleBarWithRight();
		readPatientInfo();
	}

	private void readPatientInfo() {
		if (this.getIntent().hasExtra("patient_info")) {
			patientInfo = this.getIntent().getParcelableExtra("patient_info");
		}
		showReminderTips();
	}

	private void showReminderTips() {
		reminderTips.setText(this.getString(R.string.add_card_remind_tips));
	}

	@Override
	protected void initTitleBarWithRight() {
		super.initTitleBarWithRight();
		titleText.setText(R.string.app_title_addcard);
		rightTitleText.setText("保存");
	}

	@OnClick(R.id.reg_title_right_tx)
	private void onConfirm(View v) {
		// For Save, the full chain applies: hospital, then type, then a non-empty number.
		if (checkPrerequisites(R.id.reg_title_right_tx)) {
			submitCard();
		}
	}

	/**
	 * The typed number goes to different request fields by type. For 医保卡, cardPre and cardAft come
	 * from selectedCard and the typed text is ignored. For 病例号 with "12345" typed, caseNo is
	 * "12345" and cardPre and cardAft stay "". For any other type, cardAft gets the typed number.
	 */
	private void submitCard() {
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		String caseNo = "", cardPre = "", cardAft = "";
		String cardNo = cardNoInput.getText().toString().trim();
		if (CardResult.Card.Type.医保卡.getType().equals(selectedCard.getCardNoType())) {
			cardPre = selectedCard.getCardPre();
			cardAft = selectedCard.getCardAft();
		} else {
			if (CardResult.Card.Type.病例号.getType().equals(selectedCard.getCardNoType())) {
				caseNo = cardNo;
			} else {
				cardAft = cardNo;
			}
		}
		// The type name sent is whatever the type selector shows.
		eventBuilder2.send(new ApiRequests().addUserRegisterCardNew(hospitalCode, caseNo, cardPre, cardAft,
				selectedCard.getCardNoType(), typeSelector.getText().toString().trim(), userSession.getCurrentUser().getIdNo(),
				patientInfo.getPatientID(), userSession.getCurrentUser().getSessionId()), NullResult.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object result, int status, String message) {
						// Status 1 is success; any other status shows the server message and keeps
						// the screen open.
						if (status != 1) {
							d.a(MmApplication.getInstance(), message);
						} else {
							d.a(MmApplication.getInstance(), "保存成功");
							CardAddActivity.this.setResult(777);
							CardAddActivity.this.finish();
						}
					}

					@Override
					public void onOtherFailure(HttpException error, String msg) {
						d.a(MmApplication.getInstance(), CardAddActivity.this.getString(R.string.net_error_msg));
					}
				});
	}

	/**
	 * autoSelect true (after a hospital change) takes the first type and clears the number. An
	 * empty list then leaves the selector reading "请选择". false shows the types in a popup instead.
	 */
	private void queryCards(final boolean autoSelect) {
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		eventBuilder2.send(new ApiRequests().getHosCardTypeList(hospitalCode), CardResult.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object result, int status, String message) {
						if (status == 1) {
							if (autoSelect) {
								ArrayList<CardResult.Card> list = ((CardResult) result).getBody();
								if (list.size() > 0) {
									cardNoInput.setText("");
									selectedCard = list.get(0);
									typeSelector.setText(selectedCard.getCardName());
								}
							} else {
								showPopupList(((CardResult) result).getBody(), typeSelector, "暂无可选就诊卡类型");
							}
						} else {
							d.a(MmApplication.getInstance(), message);
						}
					}

					@Override
					public void onOtherFailure(HttpException error, String msg) {
						d.a(MmApplication.getInstance(), CardAddActivity.this.getString(R.string.net_error_msg));
					}
				});
	}

	private void queryLinkedCards() {
		MmApplication.getInstance().showLoadingIfOnline((Context) this);
		eventBuilder2.send(new ApiRequests().searchCardNoByConfig(hospitalCode, patientInfo.getPatientID()),
				CardResult.class, new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object result, int status, String message) {
						if (status == 1) {
							ArrayList<CardResult.Card> cards = ((CardResult) result).getBody();
							// 只保留当前所选卡类型的卡号
							for (int i = cards.size() - 1; i > -1; i--) {
								if (!cards.get(i).getCardNoType().equals(selectedCard.getCardNoType())) {
									cards.remove(i);
								}
							}
							if (cards.size() > 0) {
								showPopupList(((CardResult) result).getBody(), cardNoInput, "暂无关联卡号");
								return;
							}
						}
						// Reached on a non-1 status or when no linked card matches the type. The
						// dialog starts with the typed number. Its confirm button routes by the
						// card type in the view's tag, cancel submits the current input, and a
						// tapped entry copies its tag into the number field.
						new InputCardDialog(CardAddActivity.this, selectedCard, cardNoInput.getText().toString()).setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String cardType = (String) view.getTag();
								switch (CardResult.Card.Type.toType(cardType)) {
									// 医保卡 passes the whole selected card; 医疗卡 and 病例号 both open
									// CardMedicalActivity with the card name and type.
									case 医保卡:
										CardSocialActivity.start(CardAddActivity.this, patientInfo, hospitalCode, selectedCard);
										break;
									case 医疗卡:
										CardMedicalActivity.start(CardAddActivity.this, patientInfo, hospitalCode, selectedCard.getCardName(), selectedCard.getCardNoType());
										break;
									case 病例号:
										CardMedicalActivity.start(CardAddActivity.this, patientInfo, hospitalCode, selectedCard.getCardName(), selectedCard.getCardNoType());
										break;
									default:
										break;
								}
							}
						}).setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitCard();
							}
						}).setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								cardNoInput.setText((String) view.getTag());
							}
						}).show();
					}

					@Override
					public void onOtherFailure(HttpException error, String msg) {
						d.a(MmApplication.getInstance(), R.string.net_error_msg);
					}
				});
	}

	@OnClick({ R.id.add_card_hos_selector, R.id.add_card_type_selector, R.id.add_card_no_selector}) private void onSelectorClick(
			View view) {
		switch (view.getId()) {
			case R.id.add_card_hos_selector:
				// The chosen hospital comes back through onActivityResult under request code 55.
				HospitalSelectorActivity.start(this, getResources().getString((R.string.app_title_addcard)));
				break;
			case R.id.add_card_type_selector:
				if (checkPrerequisites(R.id.add_card_type_selector)) {
					queryCards(false);
				}
				break;
			case R.id.add_card_no_selector:
				if (checkPrerequisites(R.id.add_card_no_selector)) {
					queryLinkedCards();
				}
				break;
		}
	}

	private void showPopupList(final List<CardResult.Card> list, final TextView targetView, final
	String emptyTip) {
		// A null or empty list shows only the mode's empty text; no popup is built.
		if (list == null || list.size() == 0) {
			d.a(this, emptyTip);
			return;
		}
		// emptyTip also acts as the mode key: getItemText and the item click below both switch on
		// these exact strings, so a tip text must match in all three places.
		CardPopupCallback callback = new CardPopupCallback(list, emptyTip);
		popupDialog = new PopupDialog<CardResult.Card>(this, callback, list, 0, false, false);
		popupDialog.setHeader(false, "");
		popupDialog.setFooter(true, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				popupDialog.dismissDialog();
			}
		});
		popupDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupDialog.setSelectedIndex(position);
				popupDialog.dismiss();
				popupDialog.dismissDialog();
				switch (emptyTip) {
					case "暂无可选就诊卡类型":
						// Switching to a different type clears the number, since it belonged to
						// the old type. On the first pick (type null) the typed text is kept.
						if (selectedCard.getCardNoType() != null && !selectedCard.getCardNoType()
								.equals(list.get(position).getCardNoType())) {
							cardNoInput.setText("");
						}
						selectedCard = list.get(position);
						targetView.setText(selectedCard.getCardName());
						break;
					case "暂无关联卡号":
						// Fills the number field. For 医保卡 it also opens CardSocialActivity with
						// the chosen entry, whose pre and aft parts submitCard later uses.
						targetView.setText(list.get(position).getCardNoOrPatientId());
						if (selectedCard.getCardNoType().equals(CardResult.Card.Type.医保卡.getType())) {
							CardSocialActivity.start(CardAddActivity.this, patientInfo, hospitalCode, list.get(position));
						}
						break;
				}
			}
		});
		popupDialog.show();
	}

	/**
	 * Checks run in step order and stop at the first gap. The type picker needs only a hospital.
	 * The number picker also needs a type. Save also needs a number. Example: the number picker
	 * with a hospital and a type set returns true without looking at the number.
	 */
	private boolean checkPrerequisites(int sourceId) {
		boolean result = false;
		if (StringUtils.isEmpty(hospitalCode)) {
			d.a(this, "请先选择医院");
		} else if (sourceId == R.id.add_card_type_selector) {
			result = true;
		} else if (StringUtils.isEmpty(selectedCard.getCardNoType())) {
			d.a(this, "请先选择就诊卡类型");
		} else if (sourceId == R.id.add_card_no_selector) {
			result = true;
		} else if (StringUtils.isEmpty(cardNoInput.getText().toString().trim())) {
			d.a(this, "请先输入正确的卡号");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 选择医院返回
			case 55:
				// data is null when the user backs out of the selector, so the earlier hospital
				// stays.
				if (data != null && data.hasExtra("hos_info")) {
					Hos selectedHos = data.getParcelableExtra("hos_info");
					hospitalCode = selectedHos.getHospitalCode();
					hospitalSelector.setText(selectedHos.getHospitalName());
					typeSelector.setText("请选择");
					// Card types are fetched per hospital code, so the old type and number are
					// cleared before the first type is auto-selected.
					selectedCard = new CardResult.Card();
					cardNoInput.setText("");
					queryCards(true);
				}
				break;
			default:
				// Any other request code is judged by its result code; 8412 or 9622 is passed up
				// as 777 and closes this screen.
				switch (resultCode) {
					case 8412:
					case 9622:
						setResult(777);
						finish();
						break;
					default:
						break;
				}
				break;
		}
	}

	@OnClick(R.id.head_back_rl) private void back(View view) {
		this.finish();
	}

	/**
	 * Renders popup rows for whichever mode emptyTip names and recolours the selected and
	 * deselected rows.
	 */
	public class CardPopupCallback implements PopupDialog.PopupCallback {
		List<CardResult.Card> cards = null;
		String	emptyTip = "";

		public CardPopupCallback(List<CardResult.Card> list, String emptyTip) {
			this.cards = list;
			this.emptyTip = emptyTip;
		}

		@Override
		public void onShown() {

		}

		@Override
		public String getItemText(int position) {
			String text = "";
			switch (emptyTip) {
				case "暂无可选就诊卡类型":
					text = cards.get(position).getCardName();
					break;
				case "暂无关联卡号":
					// Number rows read as "cardNoOrPatientId(cardName)".
					text =
							cards.get(position).getCardNoOrPatientId() + "(" + cards.get(position).getCardName() + ")";
					break;
			}
			return text;
		}

		@Override
		public void onHidden() {
		}

		@Override
		public void onItemSelected(Object holderObj) {
			PopupDialog.popDiaAdapter.PopupItemHolder holder = (PopupDialog.popDiaAdapter.PopupItemHolder) holderObj;
			// The selected row uses the action bar colour; onItemDeselected restores the normal
			// title colour.
			holder.title.setTextColor(getResources().getColor(R.color.act_bar_main_bg));
		}

		@Override
		public void onItemDeselected(Object holderObj) {
			PopupDialog.popDiaAdapter.PopupItemHolder holder = (PopupDialog.popDiaAdapter.PopupItemHolder) holderObj;
			holder.title.setTextColor(getResources().getColor(R.color.noraml_item_title_color));
		}
	}
}
