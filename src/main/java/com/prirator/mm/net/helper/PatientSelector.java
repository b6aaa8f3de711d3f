/*
 * Loads the current user's frequently used patients and lets the user pick one from a PopupDialog.
 * loadPatients shows loading and sends a searchCommonUsers request with the user's id number and
 * session id. On a type-1 response it calls the onPatientsLoaded hook, refills the shared patients
 * list when the body is non-empty, and then calls onPatientListUpdated. Other response types show
 * the server message, and failures show a network error. showPatientDialog builds the picker from
 * that same list, does nothing while the list is empty, and reports the chosen patient's name to
 * onPatientSelected.
 */
package com.prirator.mm.net.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.entity.receiver.CommonPaitentReceiver;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.module.activity.CommUsedPatientActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 病人选择器
 */
public abstract class PatientSelector {
    protected Activity activity = null;
    protected PatientInfo patient = new PatientInfo();
    /**
     * Refilled in place with clear and addAll, so the object handed to the dialog and read by
     * dialogCallback stays the same.
     */
    protected List<PatientInfo> patients = new ArrayList<>();
    protected RequestSender requestDispatcher;
    protected UserSession userSession;
    protected PopupDialog<PatientInfo> patientDialog;

    protected PopupDialog.PopupCallback dialogCallback = new PopupDialog.PopupCallback() {

        @Override
        public void onShown() {

        }

        @Override
        public String getItemText(int index) {
            // Supplies each dialog row's text, the patient name at that index.
            String txt = patients.get(index).getPatientName();
            return txt;
        }

        @Override
        public void onItemSelected(final Object view) {

        }

        @Override
        public void onItemDeselected(final Object view) {

        }

        @Override
        public void onHidden() {

        }
    };

    /**
     * The private constructors chain into the single public one. Null collaborators are replaced
     * with defaults built from the activity.
     */
    private PatientSelector(Activity activity) {
        this.activity = activity;
    }

    private PatientSelector(Activity activity, RequestSender httpEventHandler) {
        this(activity);
        if(httpEventHandler != null) {
            requestDispatcher = httpEventHandler;
        } else {
            requestDispatcher = new HttpEventHandler(activity);
        }
    }

    public PatientSelector(Activity activity, RequestSender httpEventHandler, UserSession userSessionManager) {
        this(activity, httpEventHandler);
        if(userSessionManager != null) {
            userSession = userSessionManager;
        } else {
            userSession = new UserSessionManager(activity);
        }
    }

    public void loadPatients() {
        MmApplication.getInstance().showLoadingIfOnline(activity);
        // The current user must be non-null, since its id number and session id are read directly.
        requestDispatcher.send(new ApiRequests().searchCommonUsers(userSession.getCurrentUser().getIdNo(),userSession.getCurrentUser().getSessionId(),""), CommonPaitentReceiver.class, new LoginStatusCallback(){

            @Override
            public void onOtherSuccess(Object info, int type, String msg) {
                switch(type){
                    case 1:
                        // The hook runs before the list is changed.
                        onPatientsLoaded();
                        CommonPaitentReceiver result = (CommonPaitentReceiver) info;
                        ArrayList<PatientInfo> data = result != null ? result.getBody() : null;
                        // A missing or empty body leaves the previous list as it was, but
                        // onPatientListUpdated still fires.
                        if(info == null || data == null || data.size() <= 0){

                        }else{
                            patients.clear();
                            patients.addAll(data);
                        }
                        onPatientListUpdated();
                        break;
                    default:
                        // Any other response type shows the message that came with it.
                        MmApplication.getInstance().showToast(msg, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                MmApplication.getInstance().showToast(activity.getApplication().getString(R.string.net_error_msg), Toast.LENGTH_LONG);
            }

        });
    }

    /**
     * 常用就诊人加载成功后、列表更新前执行
     */
    protected void onPatientsLoaded() {
    }

    public abstract void onPatientSelected(String data);
    public abstract void onPatientListUpdated();

    /**
     * withFooter 0 gives a cancel-only footer and 1 adds an edit-patient button. Any other value
     * sets no footer.
     */
    public void showPatientDialog(int withFooter) {
        if(patients == null || patients.size() < 1) return;

        // A new dialog is built on each call and replaces the field, which the footer and item
        // listeners read.
        patientDialog = new PopupDialog(activity, dialogCallback, patients, 0, false, false);
        patientDialog.setHeader(false, "");
        switch(withFooter){
            case 0:
                patientDialog.setFooter(true, "取消", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        patientDialog.dismiss();
                        patientDialog.dismissDialog();
                    }
                });
                break;
            case 1:
                patientDialog.setFooterButtons(true, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        patientDialog.dismiss();
                        patientDialog.dismissDialog();
                    }
                }, true, "编辑就诊人", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        patientDialog.dismiss();
                        patientDialog.dismissDialog();
                        Intent intent = new Intent(activity, CommUsedPatientActivity.class);
                        // Request code 1 returns the result to the host activity's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 1);
                    }
                });
                break;
        }
        //When the item is selected, dismiss the pop up dialog.
        patientDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the selection in the dialog before closing it. Only the patient's name
                // at that position is passed on.
                patientDialog.setSelectedIndex(position);
                patientDialog.dismiss();
                patientDialog.dismissDialog();
                onPatientSelected(patients.get(position).getPatientName());
            }
        });
        patientDialog.show();
    }
}
