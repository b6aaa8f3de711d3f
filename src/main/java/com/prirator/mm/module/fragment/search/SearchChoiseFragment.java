/*
 * Offers three ways to search the same text: as a disease, a doctor or a hospital. The text comes
 * from the "text" argument when the view is first built and can be replaced later through
 * setSearchText. A tap saves the chosen row's text through the host SearchActivity2's saveHistory.
 * The doctor and hospital rows also open their own search activity with that text in the "text"
 * extra. The host activity must be a SearchActivity2, since the handler casts to it.
 */
package com.prirator.mm.module.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.module.activity.SearchDocActivity;
import com.prirator.mm.module.activity.SearchHosActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SearchChoiseFragment extends BasicFragment implements View.OnClickListener {

    private TextView diseaseTv;
    private TextView doctorTv;
    private TextView hospitalTv;

    /**
     * The text is stored in the arguments under "text", which initViews reads when the view is
     * first built.
     */
    public static SearchChoiseFragment newInstance(String text) {

        SearchChoiseFragment fragment = new SearchChoiseFragment();

        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);

        return fragment;
    }

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is built once; on later calls it is detached from its old parent, since a view
        // can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_choise, null);
            initViews(savedInstanceState);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        diseaseTv = ((TextView) rootView.findViewById(R.id.search_disease_tv));
        doctorTv = ((TextView) rootView.findViewById(R.id.search_doctor_tv));
        hospitalTv = ((TextView) rootView.findViewById(R.id.search_hospital_tv));

        rootView.findViewById(R.id.linearLayout1).setOnClickListener(this);
        rootView.findViewById(R.id.linearLayout2).setOnClickListener(this);
        rootView.findViewById(R.id.linearLayout3).setOnClickListener(this);

        setSearchText(getArguments().getString("text"));
    }

    @OnClick({R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3})
    @Override
    public void onClick(View v) {
        // The disease row builds no intent, so it only records the keyword; if no row matched, an
        // empty keyword is still saved.
        Intent intent = null;
        String keyword = "";
        switch (v.getId()) {
            case R.id.linearLayout1:    // 疾病
                keyword = diseaseTv.getText().toString();
                break;
            case R.id.linearLayout2:    // 医生
                keyword = doctorTv.getText().toString();
                intent = new Intent(getActivity(), SearchDocActivity.class);
                intent.putExtra("text", keyword);
                break;
            case R.id.linearLayout3:    // 医院
                keyword = hospitalTv.getText().toString();
                intent = new Intent(getActivity(), SearchHosActivity.class);
                intent.putExtra("text", keyword);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        ((SearchActivity2) getActivity()).saveHistory(keyword);
    }

    /**
     * Needs initViews to have run first, because the three TextViews are null before the first
     * onCreateView.
     */
    public void setSearchText(String text) {
        diseaseTv.setText(text);
        doctorTv.setText(text);
        hospitalTv.setText(text);
    }
}
