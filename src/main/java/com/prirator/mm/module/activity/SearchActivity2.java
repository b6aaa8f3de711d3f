/*
 * Drives a search screen that swaps three fragments in one container as the query changes. History
 * is shown while the box is empty, suggestions while text is typed, and results when the search
 * action fires. Each submitted query, and each keyword passed to setKeyword, is saved as a
 * HistoryKey through the HosRepository obtained in initEvent. Fragments are created on first use
 * and kept in fields, so later swaps re-attach the same instance and pass it the new text.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.historykey.HistoryKey;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.search.SearchChoiseFragment;
import com.prirator.mm.module.fragment.search.SearchHistaryFragment;
import com.prirator.mm.module.fragment.search.SearchResultFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_search2)
public class SearchActivity2 extends BasicActivity implements View.OnClickListener {

    @ViewInject(R.id.search_et)
    private EditText searchInput;
    @ViewInject(R.id.tv_cancel)
    private TextView cancelButton;
    @ViewInject(R.id.delete)
    private TextView deleteButton;

    /**
     * Assigned before showHistoryFragment runs, because that call commits the first transaction
     * through this manager.
     */
    private FragmentManager fragmentManager;

    private SearchHistaryFragment historyFragment;
    private SearchChoiseFragment choiceFragment;
    private SearchResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        ViewUtils.inject(this);
        showHistoryFragment();
        // Clearing the field fires afterTextChanged, which hides this button and brings back the
        // history.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty. Typing a lone space hides the delete
                // button and shows history, not suggestions.
                String tempSearchText = editable.toString().trim();
                if (tempSearchText.length() == 0) {
                    deleteButton.setVisibility(View.GONE);
                    showHistoryFragment();
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    showChoiceFragment(tempSearchText);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter press arrives as a down event and an up event. The non-down
                // event is consumed here without action, so one key press starts only one search.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Either the keyboard's search action or a hardware Enter down event submits the
                // query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchText = v.getText().toString().trim();
                    // For an empty query a toast is shown and the action is consumed; the fragment
                    // does not change and nothing is saved.
                    if (TextUtils.isEmpty(searchText)) {
                        // 提示输入为空
                        MmApplication.getInstance().showToast("请输入非空内容", Toast.LENGTH_LONG);
                        return true;
                    }
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // 检索
                    if (!TextUtils.isEmpty(searchText)) {
                        // Results are shown first, then the query is saved to history.
                        showResultFragment(searchText);
                        saveHistory(searchText);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back acts like cancel. A first press with text clears the box, and the next press on the
        // empty box closes the page.
        onClick(cancelButton);
    }

    @Override
    @OnClick({R.id.tv_cancel })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // This check uses the untrimmed text, so a box holding only spaces is cleared
                // rather than closing the page.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    this.finish();
                } else {
                    searchInput.setText("");
                }
                break;
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // saveHistory dereferences this field, so a query can be saved only after this assignment
        // has run.
        historyKeyService = (HosRepository) getEvent(HosRepository.class);
    }

    private HosRepository historyKeyService;

    private void showHistoryFragment() {
        if (null == historyFragment) {
            historyFragment = new SearchHistaryFragment();
        }
        showFragment(historyFragment);
    }

    /**
     * On first use the text goes to the factory. After that, the existing fragment is re-attached
     * first and then given the new text; showResultFragment follows the same pattern with
     * search(this, text).
     */
    private void showChoiceFragment(String text) {
        if (null == choiceFragment) {
            choiceFragment = SearchChoiseFragment.newInstance(text);
            showFragment(choiceFragment);
        } else {
            showFragment(choiceFragment);
            choiceFragment.setSearchText(text);
        }
    }

    private void showResultFragment(String text) {
        if (null == resultFragment) {
            resultFragment = SearchResultFragment.newInstance(text);
            showFragment(resultFragment);
        } else {
            showFragment(resultFragment);
            resultFragment.search(this, text);
        }
    }

    /**
     * replace swaps out whatever R.id.fragment holds. The transaction is not added to the back
     * stack.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    /**
     * 设置搜索关键词并保存到历史记录
     */
    public void setKeyword(String keyword) {
        // Setting the text fires afterTextChanged, which shows suggestions for a non-blank
        // keyword. The keyword is saved, but no result search runs here.
        searchInput.setText(keyword);
        saveHistory(keyword);
    }

    /**
     * 保存历史记录
     */
    public void saveHistory(String key) {
        HistoryKey historyKey = new HistoryKey();
        // Every saved entry gets tag -1, the current user's id number and the current time in
        // milliseconds.
        historyKey.setHistoryKeyTag(-1);
        historyKey.setUserId(userSession.getCurrentUser().getIdNo());
        historyKey.setHistoryKey(key);
        historyKey.setTimestamp(System.currentTimeMillis());
        historyKeyService.saveHistory(historyKey);
    }

}
