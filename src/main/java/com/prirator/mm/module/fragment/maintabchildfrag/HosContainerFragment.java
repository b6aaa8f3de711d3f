/*
 * Hosts one child fragment in fragment_hos_container_fl: a hospital list when the type is 0,
 * otherwise a hospital website fragment given the stored url as its hospital code. newInstance
 * stores type and url in fields, and the retained instance keeps them. switchFragment replaces the
 * child when the type changes and otherwise updates the current child in place. refreshWebsite,
 * filterHospitals and onActivityResult look up the current child by container id and forward to it
 * when its class matches.
 */
package com.prirator.mm.module.fragment.maintabchildfrag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirator.medical.R;
import com.prirator.mm.module.BasicFragment;

/**
 * 医院的容器，根据类型显示医院列表fragment或医院官网fragment
 * 
 */
public class HosContainerFragment extends BasicFragment {
    private View rootView;

    /**
     * 0 selects the hospital list; any other value selects the website fragment.
     */
    private int tabType;// 传入的要显示的标签类型

    /**
     * Passed as the hospital code of the website fragment and used only when tabType is not 0.
     */
    private String hosUrl;

    /**
     * 标识已创建
     */
    protected boolean created = false;

    /**
     * 按类型创建容器
     */
    public static HosContainerFragment newInstance(int type, String url) {
        // Type and url go into fields rather than arguments, so they survive activity recreation
        // only through setRetainInstance.
        HosContainerFragment hosf = new HosContainerFragment();
        hosf.tabType = type;
        hosf.hosUrl = url;
        return hosf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new root is inflated on every pass and a child fragment is added into it when the
        // container holds none.
        rootView = inflater.inflate(R.layout.fragment_hos_container, container, false);
        // Creating a child only for an empty container keeps a retained child from being added a
        // second time when the view is recreated.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_hos_container_fl) == null) {
            addInitialFragment();
        }
        return rootView;
    }

    private void addInitialFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment topFrag = null;
        if (tabType == 0) {
            topFrag = HospitalFragment.newInstance(false);
        } else {
            HosWebsiteFragment webFrag = HosWebsiteFragment.newInstance();
            webFrag.setHospitalCode(hosUrl);
            topFrag = webFrag;
        }
        // commit() only schedules the add, so the child is not yet findable by id when this method
        // returns.
        transaction.add(R.id.fragment_hos_container_fl, topFrag);
        transaction.commit();
    }

    /**
     * 切换指定状态的
     * 
     */
    public void switchFragment(int type, String url) {
        if (getActivity() == null)
            return;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A type change replaces the child; the same type updates it, e.g. with type 1 showing,
        // switchFragment(1, "y") only calls setHospitalCode("y") on the existing website fragment.
        if (tabType != type) {
            tabType = type;
            // 类型变化时用replace替换当前的fragment
            if (tabType == 0) {
                HospitalFragment frag = HospitalFragment.newInstance(true);
                Log.d("aaa", "update fragment init HospitalFragment");
                transaction.replace(R.id.fragment_hos_container_fl, frag);
            } else {
                // 非0，切换为医院官网Fragment
                HosWebsiteFragment frag = HosWebsiteFragment.newInstance();
                Log.d("aaa", "update fragment init HosWebsiteFragment");
                frag.setHospitalCode(url);
                transaction.replace(R.id.fragment_hos_container_fl, frag);
            }
            // The replace is also scheduled, so a lookup right after this may still return the old
            // child.
            transaction.commit();
        } else { // 不切换Fragment，只刷新当前页
            // The child was added through getChildFragmentManager(), so it is looked up there by
            // container id.
            Fragment hostop = fm.findFragmentById(R.id.fragment_hos_container_fl);
            if (hostop != null) {
                Log.d("aaa", "update fragment: " + hostop.getClass().getSimpleName());
                if (hostop instanceof HospitalFragment) {
                    ((HospitalFragment) hostop).showToUser();
                } else if (hostop instanceof HosWebsiteFragment) {
                    ((HosWebsiteFragment) hostop).setHospitalCode(url);
                }
            }
        }
    }

    /**
     * 刷新收藏状态
     */
    public void refreshWebsite() {
        if (getActivity() == null)
            return;
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_hos_container_fl);
        // Only a website child is toggled; a list child ignores the call.
        if (fragment != null && fragment instanceof HosWebsiteFragment) {
            ((HosWebsiteFragment) fragment).toggleCollection();
        }
    }

    /**
     * 过滤医院，按照选取的地址更新
     */
    public void filterHospitals(String currentCity) {
        if (getActivity() == null)
            return;
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_hos_container_fl);
        // 当前可能不是医院列表，用instanceof判断
        if (fragment != null && fragment instanceof HospitalFragment) {
            ((HospitalFragment) fragment).onBaseUpdated(currentCity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_hos_container_fl);
        // Every result is forwarded to the current child whatever its request code, and is dropped
        // when the container is empty.
        if (fragment != null) {
            // 分发结果
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
