/*
 * Shows the name and description of one hospital department taken from the host activity's intent.
 * The view is inflated and injected once and then reused, and setRetainInstance(true) keeps the
 * instance across configuration changes. The two text views are filled only when the intent
 * carries a DEPARTMENT_DATA extra; otherwise they keep the layout's own contents.
 */
package com.prirator.mm.module.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.hosdata.DepDetail;
import com.prirator.mm.module.BasicFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 类描述：科室详情界面
 */
public class DepartDetailFragment extends BasicFragment {
    @ViewInject(R.id.tv_departname)
    private TextView departNameView;
    @ViewInject(R.id.tv_departcontent)
    private TextView departContentView;

    private View rootView;
    private DepDetail depDetail;
    public static DepartDetailFragment newInstance() {
        return new DepartDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // loadDepartment runs only with the first inflation, so the intent is read once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_departdetail, null);
            ViewUtils.inject(this, rootView);
            loadDepartment();
        }
        // A reused view is detached from any earlier parent before it is returned.
        ViewGroup vgParent = (ViewGroup) rootView.getParent();
        if (vgParent != null) {
            vgParent.removeView(rootView);
        }
        return rootView;
    }
    
    private void loadDepartment() {
        if (this.getActivity().getIntent().hasExtra("DEPARTMENT_DATA")) {
            depDetail = (DepDetail)getActivity().getIntent().getSerializableExtra("DEPARTMENT_DATA");
            showDepartment();
        }
    }
    
    private void showDepartment() {
        departNameView.setText(depDetail.getDepartmentName());
        departContentView.setText(depDetail.getDepartmentDesc());
    }
}
