/*
 * Shows the signed-in user's name, gender and birthday above a row of tabs, and gives each tab a
 * MyFileFragment that is swapped into one container when the tab is clicked. The record itself
 * lives in myFile. loadRecord fills it once from the server, or with a new empty record, and hands
 * it to every fragment. updateRecordField then edits its fields by label, and the save button
 * sends it back and closes the screen on success. Editing and saving need loadRecord to have
 * produced myFile first.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.MyRecordFile;
import com.prirator.mm.entity.User;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.MyFileFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的档案
 */
@ContentView(R.layout.activity_my_file)
public class MyFileActivity extends BasicActivity implements View.OnClickListener {

    @ViewInject(R.id.my_file_name_tx)
    private TextView nameText;

    @ViewInject(R.id.my_file_gender_tx)
    private TextView genderText;

    @ViewInject(R.id.my_file_birthday_tx)
    private TextView birthdayText;

    /**
     * Its background is changed by setTabBackground to match the selected tab's position.
     */
    @ViewInject(R.id.my_file_tab_line_bottom)
    private View tabLineBottom;

    /**
     * Each child is used as a TextView tab. The child count decides how many fragments are built,
     * and child i maps to fragments[i].
     */
    @ViewInject(R.id.my_file_tab_indicator)
    private LinearLayout tabIndicator;

    /** 每个tab对应的页面 */
    private Fragment[] fragments;

    /**
     * Stays null until loadRecord gets a successful reply; after that the same object is shared
     * with all fragments, updateRecordField and saveRecord.
     */
    private MyRecordFile.MyFile myFile;

    /**
     * inject must run before the title bar and user info setup, because both write to injected
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBarWithRight();
        setupUserInfo();
    }

    /**
     * The right-hand title text becomes the save button, and clicks on right_title_rl reach save.
     */
    @Override
    protected void initTitleBarWithRight() {
        super.initTitleBarWithRight();
        titleText.setText("我的档案");
        rightTitleText.setText("保存");
    }

    /**
     * Records the analytics event before saving, so the event is counted even when nothing is
     * loaded and saveRecord does nothing.
     */
    @OnClick(R.id.right_title_rl)
    private void save(View v) {
        MobclickAgent.onEvent(this, "dangan_baocun_um_eid");
        saveRecord();
    }

    /**
     * Fills the header from the session user, builds one fragment per tab, then selects the first
     * tab by calling onClick on child 0. No tab is selected yet at that point, so the click goes
     * through.
     */
    private void setupUserInfo() {
        User user = userSession.getCurrentUser();

        nameText.setText(user.getName());
        genderText.setText(user.isMan() ? "男" : "女");
        birthdayText.setText(user.getBirthday());

        // The array length equals the tab count, so showFragment(position) works for any tab
        // index.
        fragments = new Fragment[tabIndicator.getChildCount()];
        for (int i = 0; i < tabIndicator.getChildCount(); i++) {
            //初始化fragment
            fragments[i] = MyFileFragment.newInstance(i);

            //注册tab按钮点击事件
            tabIndicator.getChildAt(i).setOnClickListener(this);
        }
        //展示第一页
        onClick(tabIndicator.getChildAt(0));
    }

    /**
     * A click on the tab that is already selected does nothing, which avoids replacing its
     * fragment with itself. Otherwise every tab is visited: the one whose id matches v is
     * selected, turned blue and shown, and the rest are deselected and turned dark. For example,
     * clicking child 1 gives it the middle underline and fragment 1, while children 0 and 2 go
     * dark. Tabs need distinct ids for exactly one match.
     */
    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            for (int i = 0; i < tabIndicator.getChildCount(); i++) {

                // This cast requires every child of tabIndicator to be a TextView.
                TextView tabText = (TextView) tabIndicator.getChildAt(i);

                if (v.getId() == tabIndicator.getChildAt(i).getId()) {
                    tabText.setSelected(true);
                    tabText.setTextColor(getResources().getColor(R.color.blue_tx_color));
                    setTabBackground(i);
                    showFragment(i);
                } else {
                    tabText.setSelected(false);
                    tabText.setTextColor(getResources().getColor(R.color.dark_tx_color));
                }
            }
        }
    }

    /**
     * 加载档案
     */
    public void loadRecord() {
        // Once a record is cached, it is pushed to the fragments again with no network request.
        if (myFile != null) {
            updateFragments(myFile);
        } else {
            //获取档案
            MmApplication.getInstance().showLoadingIfOnline((Context) this);

            ApiRequests requests = new ApiRequests();

            // The record is looked up by the current user's idNo.
            eventBuilder2.send(requests.getRecordFileList(userSession.getCurrentUser().getIdNo()),
                    MyRecordFile.class, new LoginStatusCallback() {
                        @Override
                        protected void onOtherSuccess(Object result, int rescode, String resMessage) {
                            super.onOtherSuccess(result, rescode, resMessage);
                            // Only rescode 1 counts as success. Any other code passes the server
                            // message to com.ab.c.d.a and leaves myFile as it was.
                            if (rescode == 1) {
                                //成功返回我的档案
                                List<MyRecordFile.MyFile> list = ((MyRecordFile) result).getBody();
                                // If the list is empty, a new empty record is created so editing
                                // and saving still have an object to work on; otherwise only the
                                // first entry is used.
                                if (list.size() == 0) {
                                    //新的空档案
                                    myFile = new MyRecordFile.MyFile();
                                } else {
                                    myFile = list.get(0);
                                }
                                updateFragments(myFile);
                            } else {
                                com.ab.c.d.a(MyFileActivity.this, resMessage);
                            }
                        }

                        @Override
                        protected void onOtherFailure(HttpException error, String msg) {
                            super.onOtherFailure(error, msg);
                            com.ab.c.d.a(MyFileActivity.this, R.string.net_error_msg);
                        }
                    });
        }
    }

    /**
     * 保存
     */
    private void saveRecord() {
        // Does nothing until a record has been loaded.
        if (myFile != null) {

            // Sets the user id on the record just before sending, whatever the record held before.
            myFile.setUserId(userSession.getCurrentUser().getIdNo());
            //保存档案
            eventBuilder2.send(new ApiRequests().addRecordFile(myFile), MyRecordFile.class, new LoginStatusCallback() {
                @Override
                protected void onOtherSuccess(Object result, int rescode, String resMessage) {
                    super.onOtherSuccess(result, rescode, resMessage);
                    if (rescode == 1) {

                        com.ab.c.d.a(MyFileActivity.this, "保存成功");
                        // The screen closes only after rescode 1; other codes and network failures
                        // keep it open so the user can retry.
                        finish();

                    } else {
                        com.ab.c.d.a(MyFileActivity.this, resMessage);
                    }
                }

                @Override
                protected void onOtherFailure(HttpException error, String msg) {
                    super.onOtherFailure(error, msg);
                    com.ab.c.d.a(MyFileActivity.this, R.string.net_error_msg);
                }
            });
        }
    }

    /**
     * 更新相应字段
     *
     * @param item  字段名称
     * @param value 字段值
     */
    public void updateRecordField(final String item, final String value) {
        // Matches the exact label text and writes value into the matching field of myFile. Labels
        // that match no case are ignored. myFile must already be loaded, and item must not be
        // null, since a switch on a null String throws NullPointerException.
        switch (item) {
            case "身高":
                myFile.setHeight(value);
                break;
            case "体重":
                myFile.setWeight(value);
                break;
            case "体重指数":
                myFile.setWeightPercent(value);
                break;
            case "血型":
                myFile.setBloodType(value);
                break;
            case "婚姻状况":
                myFile.setMaritalStatus(value);
                break;
            case "生育状况":
                myFile.setBearingStatus(value);
                break;
            case "喝酒":
                myFile.setDrink(value);
                break;
            case "抽烟":
                myFile.setSmoking(value);
                break;
            case "劳动强度":
                myFile.setWorkIntensity(value);
                break;
            case "饮食是否规律":
                myFile.setRegularDiet(value);
                break;
            case "睡眠是否规律":
                myFile.setRegularSleep(value);
                break;
            case "既往病史":
                myFile.setMedicalHistory(value);
                break;
            case "家族病史":
                myFile.setFamilyHistory(value);
                break;
            case "过敏病史":
                myFile.setAllergyHistory(value);
                break;
            case "既往手术":
                myFile.setOperationHistory(value);
                break;
            default:
                break;
        }
    }

    /**
     * 更新档案
     */
    private void updateFragments(MyRecordFile.MyFile myFile) {
        // Every entry is cast to MyFileFragment, and all of them receive the same record
        // reference.
        for (Fragment fragment : fragments) {
            ((MyFileFragment) fragment).setRecordFile(myFile);
        }
    }

    /**
     * 设置tab下划线背景
     *
     * @param position tab位置
     */
    private void setTabBackground(int position) {
        // Only positions 0, 1 and 2 have an underline image; any other position leaves the current
        // background in place.
        switch (position) {
            case 0:
                tabLineBottom.setBackgroundResource(R.drawable.page_select_left);
                break;
            case 1:
                tabLineBottom.setBackgroundResource(R.drawable.page_select_mid);
                break;
            case 2:
                tabLineBottom.setBackgroundResource(R.drawable.page_select_right);
                break;
            default:
                break;
        }
    }

    /**
     * 显示对应页面
     *
     * @param position tab位置
     */
    public void showFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace puts the chosen fragment in my_file_fl, and the transaction is not added to the
        // back stack, so Back leaves the activity instead of going to the previous tab.
        transaction.replace(R.id.my_file_fl, fragments[position]);
        transaction.commit();
    }

    /**
     * Leaves without saving; edits made to myFile are not sent.
     */
    @OnClick(R.id.title_left_rl)
    private void back(View v) {
        finish();
    }
}
