/*
 * Shows one hospital's departments as a pinyin-sorted list with a letter side bar, keyword search
 * and a popup filter by parent department. handleIntent reads the hospital from the intent and
 * requests departments. parseDepartments keeps the full list in allDeps and builds the popup
 * options in deps, with an added "全部" entry first. Each display path (first load, popup pick,
 * typing) goes through buildLetters, which gives each row a sort letter, and then showList, which
 * sorts the rows, binds or refreshes the adapter and rebuilds the side bar. A tapped row either
 * goes back to the caller through finish or starts a schedule load.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.DepartmentSelectAdapter;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.ResizeLayout;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.common.view.sortlistview.CharacterParser;
import com.prirator.mm.common.view.sortlistview.ClearEditText;
import com.prirator.mm.common.view.sortlistview.PinyinComparator;
import com.prirator.mm.common.view.sortlistview.SideBar;
import com.prirator.mm.entity.hosdata.DataRspReceiver;
import com.prirator.mm.entity.hosdata.Dep;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Description 显示科室选择列表
 * 
 * 
 */
@ContentView(R.layout.activity_dep_select)
@SuppressLint("DefaultLocale")
public class DepartmentSelectorActivity extends BasicActivity {

    @ViewInject(R.id.dep_select_lv)
    private ListView listView;
    /**
     * Created on the first showList call and reused after that; it stays null until department
     * data has arrived, and buildResultIntent checks for that.
     */
    private DepartmentSelectAdapter adapter;
    /**
     * Set in initEvent and passed to the schedule loader when a department is tapped.
     */
    protected HosRepository eventDispatcher;

    /**
     * Set in initEvent; makeCall depends on it.
     */
    private PayNavigator dialer;
    /**
     * 字母栏
     */
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;

    /**
     * 过滤时过滤显示的总数据
     */
    private List<Dep> allDeps = new ArrayList<Dep>();

    /**
     * 科室过滤后的数据
     */
    private ArrayList<Dep> filteredDeps;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser pinyin;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * 输入框
     */
    @ViewInject(R.id.filter_edit)
    private ClearEditText filterEdit;

    /**
     * Filled only when the intent carries both HOSPITAL_NAME and HOSPITAL_CODE; the code is sent
     * in the department request and in the website intent.
     */
    private String hospitalName = "";
    private String hospitalCode = "";

    /**
     * Set when the launching intent has the extra; it turns row taps into a pick that is returned
     * to the caller instead of a schedule load.
     */
    private boolean needDepartInfo = false;

    /**
     * Cleared by the resize listener while the layout shrinks or search text is present, and set
     * again after a popup pick, so updateSideBar knows whether to show the bar.
     */
    private boolean showSideBar = true;

    /**
     * Sorted copy of sortLetters, rebuilt on each visible updateSideBar call and handed to the
     * adapter.
     */
    private ArrayList<String> letterList = new ArrayList<String>();
    /**
     * Reset on every row tap and filled only in return mode; buildResultIntent needs both id and
     * name to be non-empty.
     */
    private String selectedDepartmentId = "";
    private String selectedDepartmentName = "";

    /**
     * Popup options: one entry per distinct parent department, with "全部" at index 0 after
     * addAllOption, so a popup position is also an index into this list.
     */
    private List<Dep> deps;

    /**
     * Tracks whether the popup is open; the title button and the popup callbacks both change it,
     * and it drives the button's pressed state.
     */
    boolean filterOpen = false;
    /**
     * Popup position chosen last. It is passed to each new PopupDialog so the popup marks it, and
     * 0 means no parent filter.
     */
    int selectedIndex = 0;
    /**
     * Distinct sort letters of the list being shown, rebuilt by every buildLetters call;
     * updateSideBar turns it into the side bar letters.
     */
    private HashSet<String> sortLetters;

    /**
     * A new popup is created each time filterDepart opens it.
     */
    PopupDialog<Dep> filterDialog;

    @ViewInject(R.id.root_layout)
    private ResizeLayout rootLayout;

    /**
     * Keeps the title filter button's look in step with the popup. On hide, the exit animation
     * plays first and the dialog is dismissed only when it ends, so the animation can be seen.
     */
    PopupDialog.PopupCallback filterDialogListener = new PopupDialog.PopupCallback() {

        @Override
        public void onShown() {
            filterOpen = true;

            Animation anim = AnimationUtils.loadAnimation(DepartmentSelectorActivity.this, R.anim.dialog_enter_anim);
            filterDialog.listContainer.setAnimation(anim);

            descpButton.setPressed(filterOpen);
            descpButton.setBackgroundResource(R.color.act_bar_main_bg_press_new);
            descpButton.setImageDrawable(getResources().getDrawable(R.drawable.tv_filter_nor_press_new));
        }

        @Override
        public void onHidden() {
            filterOpen = false;
            descpButton.setPressed(filterOpen);
            // 过滤按钮回归原来状态
            descpButton.setBackgroundResource(R.color.transparent);
            descpButton.setImageDrawable(getResources().getDrawable(R.drawable.tv_filter_nor_new));
            Animation anim = AnimationUtils.loadAnimation(DepartmentSelectorActivity.this, R.anim.dialog_exit_anim);
            filterDialog.listContainer.setAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissing here, after the animation, keeps the list visible until the exit
                    // animation has run.
                    filterDialog.dismissDialog();
                }
            });

        }

        @Override
        public void onItemSelected(Object item) {

        }

        @Override
        public void onItemDeselected(Object item) {

        }

        @Override
        public String getItemText(int position) {
            // Labels come from deps, so popup row 0 reads "全部" and later rows show parent
            // department names.
            return deps.get(position).getParentDeptName();
        }

    };

    /**
     * Rebuilds filteredDeps from allDeps for the chosen parent. Position 0 keeps every department.
     * Any other position keeps only rows whose trimmed parent id equals that option's trimmed id,
     * so picking an option with id "12" keeps only rows with parent id "12".
     */
    AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedIndex = position;
            // Refreshes the popup rows now that selectedIndex has changed, before the popup
            // closes.
            filterDialog.adapter.notifyDataSetChanged();
            filterDialog.dismiss();

            if (filteredDeps == null) {
                filteredDeps = new ArrayList<Dep>();
            } else {
                filteredDeps.clear();
            }
            if (allDeps != null) {
                if (selectedIndex != 0) {// 0正常是全部科室
                    for (int i = 0; i < allDeps.size(); i++) {
                        // Both parent ids are trimmed before they are compared.
                        if (allDeps.get(i).getParentDeptId().trim().equals(deps.get(position).getParentDeptId().trim())) {
                            filteredDeps.add(allDeps.get(i));
                        }
                    }
                } else {
                    filteredDeps.addAll(allDeps);
                }
            }
            // With the watcher bound, clearing the text runs filterByKeyword with an empty
            // keyword, which shows a copy of filteredDeps. Setting showSideBar again brings back a
            // side bar that typing or the keyboard had hidden.
            filterEdit.setText("");
            showSideBar = true;
            buildLetters(filteredDeps);
        }

    };

    /**
     * Pieces of the popup header; showFilterDialog writes the number of parent departments into
     * the middle slot.
     */
    String[] countLabels = new String[] { "搜索到", "", "个分类" };

    /**
     * Views are injected before the title bar is set up, and handleIntent writes into titleText,
     * so it runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBarWithSub();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets showList's later getIntent call see this intent's
        // DEPARTMENT_ID.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void initTitleBarWithSub() {
        super.initTitleBarWithSub();
        // descpButton acts as the filter toggle (filterDepart) and subButton as the link to the
        // hospital website.
        subButton.setVisibility(View.VISIBLE);
        descpButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_title_filter));
        descpButton.setVisibility(View.VISIBLE);
        subButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_title_home_website));
    }

    @OnClick(2131427534)
    public void makeCall(View v) {
        // Uses dialer, which is null until initEvent has run.
        dialer.showToast(this, "02512320");
    }

    @OnClick(R.id.title_webbtn)
    public void turnToHosWebsite(View v) {
        Intent intent = new Intent(this, HosWebsiteActivity.class);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        // CLEAR_TOP reuses an existing website activity in the back stack instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * position indexes the adapter's current list, which is sorted and possibly filtered, not
     * allDeps.
     */
    @OnItemClick(R.id.dep_select_lv)
    public void depSelectItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedDepartmentId = "";
        selectedDepartmentName = "";
        if (needDepartInfo) {

            // In return mode the id and name are stored before finish, because finish builds the
            // result from them.
            selectedDepartmentId = adapter.getDataList().get(position).getDepartmentId();
            selectedDepartmentName = adapter.getDataList().get(position).getDepartmentName();
            finish();
        } else {
            // The loader gets the tapped department and the hospital, and uses the shared request
            // builder, dispatcher, session and schedule service.
            DoctorSelectorActivity.ScheduleLoader scheduleLoader = new DoctorSelectorActivity.ScheduleLoader(this, eventBuilder2, eventDispatcher, userSession, scheduleService, adapter
                    .getDataList().get(position), hospitalCode, hospitalName);
            scheduleLoader.execute();
        }
    }

    /**
     * Only requests departments when both hospital extras are present; otherwise the list stays
     * unset and deps stays null.
     */
    private void handleIntent(Intent intent) {
        pinyin = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        if (intent.hasExtra("NEED_DEPARTINFO ")) {
            needDepartInfo = true;
        }
        if (intent.hasExtra("HOSPITAL_NAME") && intent.hasExtra("HOSPITAL_CODE")) {
            hospitalName = intent.getStringExtra("HOSPITAL_NAME");
            hospitalCode = intent.getStringExtra("HOSPITAL_CODE");
            titleText.setText(hospitalName);
            // The loading indicator is started before the request goes out.
            MmApplication.getInstance().showLoadingIfOnline(this);
            this.requestDepartments();
        }

    }

    /**
     * A status of 1 means success and the body is parsed. Any other status shows the server's info
     * text, and a network failure shows the generic error message.
     */
    private void requestDepartments() {
        ApiRequests apiRequest = new ApiRequests();
        eventBuilder2.send(apiRequest.searchDeptmentInfoNew(hospitalCode), DataRspReceiver.class, new LoginStatusCallback() {

            @Override
            protected void onOtherFailure(HttpException error, String msg) {
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }

            @Override
            public void onOtherSuccess(Object t, int status, String info) {
                if (status == 1) {
                    parseDepartments(t);
                } else {
                    d.a(MmApplication.getInstance(), info);
                }
            }

        });
    }

    /**
     * A LinkedHashSet removes duplicates using Dep's equals and hashCode and keeps the first
     * occurrence in order. If parsing gives null, deps holds only "全部", and buildLetters(null)
     * leaves the list empty.
     */
    private void parseDepartments(Object t) {
        DataRspReceiver rspRecvier = (DataRspReceiver) t;
        allDeps = (List<Dep>) JsonUtil.parseBody(rspRecvier, Dep.class);// 所有科室
        deps = new ArrayList<Dep>();// 一级科室,大科室
        if (allDeps != null) {
            deps.addAll(allDeps);
            Set<Dep> set = new LinkedHashSet<Dep>();
            set.addAll(deps);
            deps.clear();
            deps.addAll(set);
        }
        // 去重之后，
        for (int i = deps.size() - 1; i > -1; i--) {
            Dep dep = deps.get(i);
            if (dep.getParentDeptName().trim().equals("") || dep.getParentDeptId().trim().equals("")) {// 去除服务器返回多余数据
                deps.remove(dep);
            }
        }
        addAllOption();
        buildLetters(allDeps);
    }

    /**
     * The "-1" id never takes part in a match: the popup listener handles position 0 as "all" by
     * its index.
     */
    private void addAllOption() {
        if (deps != null) {
            Dep dep = new Dep();
            dep.setParentDeptId("-1");
            dep.setParentDeptName("全部");
            deps.add(0, dep);
        }
    }

    /**
     * Writes each Dep's sort letter in place from the first letter of its name's pinyin,
     * upper-cased. For pinyin "erke" the letter is "E"; empty pinyin or a non A–Z first character
     * gives "#". A null list changes nothing.
     */
    private void buildLetters(List<Dep> showDepartments) {
        if (showDepartments != null) {
            if (sortLetters == null) {
                sortLetters = new HashSet<String>();
            } else {
                sortLetters.clear();
            }
            // 根据a-z进行排序源数据
            for (int i = 0; i < showDepartments.size(); i++) {
                // 汉字转换成拼音
                String pinyinStrB = pinyin.getPinyin(showDepartments.get(i).getDepartmentName());
                if (pinyinStrB == null || pinyinStrB.length() <= 0) {
                    showDepartments.get(i).setSortLetters("#");
                } else {
                    String sortString = pinyinStrB.substring(0, 1).toUpperCase();
                    sortString = sortString.matches("[A-Z]") ? sortString.toUpperCase() : "#";
                    showDepartments.get(i).setSortLetters(sortString);
                }
                sortLetters.add(showDepartments.get(i).getSortLetters());
            }
            showList(showDepartments);
        }
    }

    /**
     * Writes the static SideBar.letters array, so every SideBar sees the same letters. Letters are
     * sorted in String order, which puts "#" (code 35) before "A" (code 65). The bar is hidden for
     * an empty list or while showSideBar is false.
     */
    public void updateSideBar(List<Dep> showDepartments) {
        if (showDepartments.size() > 0 && showSideBar) {
            sideBar.setVisibility(View.VISIBLE);
            SideBar.letters = new String[sortLetters.size()];
            letterList = new ArrayList<String>();
            letterList.addAll(sortLetters);
            Collections.sort(letterList);
            letterList.toArray(SideBar.letters);
            sideBar.invalidate();
        } else {
            sideBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sorts the given list in place, so on the first load allDeps itself ends up sorted.
     * updateSideBar runs before setLetterAList so the adapter gets the freshly sorted letters.
     */
    private void showList(List<Dep> showDepartments) {
        Collections.sort(showDepartments, pinyinComparator);
        if (adapter == null) {
            // Listeners are bound only on the first call; the resize listener keeps a reference to
            // the list from that call.
            bindListeners(showDepartments);
            updateSideBar(showDepartments);
            adapter = new DepartmentSelectAdapter(this);
            adapter.setDataList(showDepartments);
            adapter.setLetterAList(letterList);
            listView.setAdapter(adapter);
        } else {
            updateSideBar(showDepartments);
            adapter.setDataList(showDepartments);
            adapter.setLetterAList(letterList);
            adapter.notifyDataSetChanged();
        }

        // 自动选择传入的科室
        String departmentId = getIntent().getStringExtra("DEPARTMENT_ID");
        if (!TextUtils.isEmpty(departmentId)) {
            int selectedIndex = 0;
            for (int i = 0; i < showDepartments.size(); i++) {
                if (departmentId.equals(showDepartments.get(i).getDepartmentId())) {
                    selectedIndex = i;
                    break;
                }
            }
            listView.setSelection(selectedIndex);
        }
    }

    /**
     * Touching a side bar letter jumps to the first row with that letter in the adapter's current
     * list, typing runs the keyword filter, and a layout resize recomputes side bar visibility.
     */
    private void bindListeners(final List<Dep> showDepartments) {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = positionForLetter(s.charAt(0), adapter.getDataList());
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        filterEdit = (ClearEditText) this.findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                filterByKeyword(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        rootLayout.setOnResizeListener(new ResizeLayout.ResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // For example, a keyboard opening shrinks h below oldh and hides the bar; when the
                // layout grows back with empty search text, the bar shows again.
                showSideBar = !(h < oldh || !StringUtils.isEmpty(filterEdit.getText().toString())) ? true : false;
                updateSideBar(showDepartments);
            }
        });
    }

    /**
     * Compares the touched character, as an int, with the first character of each row's sort
     * letter and returns the first matching index. It returns -1 when no row matches, and the
     * caller then leaves the scroll position alone.
     */
    public int positionForLetter(int letter, List<Dep> showDepartments) {
        for (int i = 0; i < showDepartments.size(); i++) {
            if (showDepartments.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty keyword shows filteredDeps, or allDeps before any popup pick. A non-empty keyword
     * searches all of allDeps, ignoring the parent filter, and matches the name or speciality as
     * typed, or their pinyin initials or full pinyin against the lower-cased keyword. A null
     * speciality is treated as empty.
     */
    private void filterByKeyword(String keyword) {
        List<Dep> filterDateList = new ArrayList<Dep>();
        if (TextUtils.isEmpty(keyword)) {
            // 没有过滤时候的filteredDeps跟allDeps是一样的
            if (filteredDeps != null) {
                filterDateList.addAll(filteredDeps);
            } else {
                filterDateList.addAll(allDeps);
            }
        } else {
            filterDateList.clear();
            for (Dep person : allDeps) {
                String name = person.getDepartmentName();
                String specilities = person.getSpeciality();
                specilities = StringUtils.isEmpty(specilities) ? "" : specilities;
                if (name.contains(keyword)// 全匹配包含
                        || pinyin.getPinyinInitials(name).contains(keyword.toLowerCase())// 首字
                        || pinyin.getPinyin(name).contains(keyword.toLowerCase())// 全拼匹配
                        || specilities.contains(keyword) // 科室特长
                        || pinyin.getPinyinInitials(specilities).contains(keyword.toLowerCase())
                        || pinyin.getPinyin(specilities).contains(keyword.toLowerCase())) {
                    filterDateList.add(person);
                }
            }
        }
        buildLetters(filterDateList);
    }

    /**
     * dialer and eventDispatcher stay null until the base class calls this.
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        dialer = (PayNavigator) getEvent(PayNavigator.class);
        this.eventDispatcher = (HosRepository) getEvent(HosRepository.class);
    }

    private void showFilterDialog() {
        filterDialog.listView.setOnItemClickListener(filterItemClickListener);
        filterDialog.show();
        // The count skips "全部" at index 0; with five entries in deps, the header reads "搜索到4个分类".
        countLabels[1] = deps.size() - 1 + "";// 不包括全科室
        filterDialog.setHeader(true, countLabels[0] + countLabels[1] + countLabels[2]);
    }

    /**
     * Only dismisses a popup that exists and is showing.
     */
    private void dismissFilterDialog() {
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
    }

    /**
     * Before departments have loaded, deps is null and only a toast appears, although filterOpen
     * has already flipped. Otherwise, pressing the button opens a new popup marked at
     * selectedIndex, and releasing it closes the popup.
     */
    @OnClick(R.id.right_title_img_btn)
    private void filterDepart(View v) {
        filterOpen = !filterOpen;
        descpButton.setPressed(filterOpen);

        if (deps == null) {
            MmApplication.getInstance().showToast("没有大科室可获取", Toast.LENGTH_LONG);
        } else {
            if (descpButton.isPressed()) {
                descpButton.setBackgroundResource(R.color.act_bar_main_bg_press_new);
                descpButton.setImageDrawable(getResources().getDrawable(R.drawable.tv_filter_nor_press_new));
                filterDialog = new PopupDialog<Dep>(this, filterDialogListener, deps, selectedIndex, descpButton);
                showFilterDialog();
            } else {
                descpButton.setBackgroundResource(R.color.transparent);
                descpButton.setImageDrawable(getResources().getDrawable(R.drawable.tv_filter_nor_new));
                dismissFilterDialog();
            }
        }
    }

    @OnClick(R.id.left_title_text)
    private void back(View v) {
        finish();
    }

    /**
     * Every exit sets result code 444, including back; the intent is null unless a department was
     * picked in return mode. DoctorFilterActivity reads 444 as a department result.
     */
    @Override
    public void finish() {
        Intent intent = buildResultIntent();
        this.setResult(444, intent);
        super.finish();
    }

    /**
     * Returns null unless the screen was opened for department info, data has loaded, and both the
     * id and the name are non-empty.
     */
    public Intent buildResultIntent() {
        Intent resultIntent = null;
        if (needDepartInfo && adapter != null && !StringUtils.isEmpty(selectedDepartmentId) && !StringUtils.isEmpty(selectedDepartmentName)) {
            resultIntent = new Intent();
            resultIntent.putExtra("DEPARTMENT_ID", selectedDepartmentId);
            resultIntent.putExtra("DEPARTMENT_NAME", selectedDepartmentName);
        }
        return resultIntent;
    }
}
