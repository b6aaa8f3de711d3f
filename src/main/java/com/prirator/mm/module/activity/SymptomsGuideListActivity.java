/*
 * A two-pane symptom browser for one crowd id. The left list holds a "常见" group followed by the
 * body-part names found for that crowd. The right list holds the diseases of the selected group.
 * Diseases are read once from DiseaseDao in onCreate and split into per-crowd, common and initial
 * child lists. Clicking a group rebuilds the child list in place. Clicking a disease opens
 * SymptomsGuideResultActivity with that Disease as a serializable extra. The starting group comes
 * from the bodyName extra and falls back to the common group.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.adapter.SymptomsGuideAdpater;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.db.dao.DiseaseDao;
import com.prirator.mm.db.table.Disease;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@ContentView(R.layout.activity_symtomsguidelist)
public class SymptomsGuideListActivity extends BasicActivity {
	
	@ViewInject(R.id.group_listview) private ListView groupListView;
	@ViewInject(R.id.child_listview) private ListView childListView;
	
	/**
	 * Index into groupNames; index 0 is the common group added first in loadDiseases.
	 */
	private int selectedGroup = 0;
	
	private SymptomsGuideAdpater groupAdapter;
	private MySimpleAdapter<Disease> childAdapter;
	
	private List<Disease> allDiseases;//所有疾病
	private List<Disease> bodyDiseases;//当前人群的疾病
	private List<Disease> commonDiseases;//常见疾病
	private List<String> groupNames;//常见+身体部位
	/**
	 * Created once in loadDiseases, then only cleared and refilled, so the child adapter built in
	 * refreshChildList keeps showing this same list object.
	 */
	private List<Disease> childDiseases;//子窗口数据
	
	/**
	 * Gathers distinct body names. Because this is a HashSet, the order of the body groups after
	 * the common one is not sorted.
	 */
	private HashSet<String> bodyNameSet;
	
	private String bodyName = "";
	/**
	 * Stays -1 when no crowd id extra is passed; then only diseases whose crowd id is -1 match.
	 */
	private int crowdId = -1;
	
	/**
	 * An empty body name opens the list on the common group.
	 */
	public static void start(Context context, String bodyName, int crowdId) {
		Intent intent = new Intent(context, SymptomsGuideListActivity.class);
		intent.putExtra("disease_bodyName", bodyName);
		intent.putExtra("disease_crowdId", crowdId);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initTitleBar();
		titleText.setText(R.string.app_title_symptomsguidelist);
		
		if (getIntent().hasExtra("disease_bodyName")) {
			bodyName = getIntent().getStringExtra("disease_bodyName");
		}
		
		if (getIntent().hasExtra("disease_crowdId")) {
			crowdId = getIntent().getIntExtra("disease_crowdId", -1);
		}
		
		loadDiseases();
		
		refreshGroupList();
		refreshChildList();
	}
	
	private void loadDiseases(){
		DiseaseDao diseaseDao = new DiseaseDao(this);
		allDiseases = diseaseDao.getDiseases();
		
		bodyDiseases = new ArrayList<Disease>();
		commonDiseases = new ArrayList<Disease>();
		groupNames = new ArrayList<String>();
		childDiseases = new ArrayList<Disease>();
		
		bodyNameSet = new HashSet<String>();
		
		// A single pass over all diseases of the given crowd fills three lists: every disease of
		// the crowd, those of the requested body part, and those flagged common (isCommon == 1).
		for(int i =0;i<allDiseases.size();i++){
			if(allDiseases.get(i).getCrowdId() == crowdId){
				bodyNameSet.add(allDiseases.get(i).getBodyName());
				bodyDiseases.add(allDiseases.get(i));
				
				// An empty bodyName adds nothing here; the common group is shown instead.
				if(!StringUtils.isEmpty(bodyName) && bodyName.equals(allDiseases.get(i).getBodyName())){
					childDiseases.add(allDiseases.get(i));
				}
				if(allDiseases.get(i).getIsCommon() == 1){
					commonDiseases.add(allDiseases.get(i));
				}
			}
		}
		groupNames.add("常见");
		groupNames.addAll(bodyNameSet);
		
		// Finds the group index of the requested body part. If none matches, for example a
		// bodyName absent for this crowd, selectedGroup stays 0 and the common diseases replace
		// the child list.
		for (int i = 0; i < groupNames.size(); i++) {
			if (groupNames.get(i).equals(bodyName)) {
				selectedGroup = i;
				break;
			}
		}
		if (selectedGroup == 0) {
			childDiseases.clear();
			childDiseases.addAll(commonDiseases);
		}
		
	}
	
	@OnItemClick(R.id.group_listview)
	public void groupItemClick(AdapterView<?> parent, View view, int position, long id){
		String groupname = (String) groupAdapter.getmGroupList().get(position);
		groupAdapter.setSelectedPosition(position);
		groupAdapter.notifyDataSetChanged();
		
		childDiseases.clear();
		
		// Position 0 is the common group. Any other position filters the crowd's diseases by an
		// exact match on the body name.
		if (position == 0) {
			childDiseases.addAll(commonDiseases);
		}else {
			for(int i =0;i<bodyDiseases.size();i++){
				if(bodyDiseases.get(i).getBodyName().equals(groupname)){
					childDiseases.add(bodyDiseases.get(i));
				}
			}
		}
		
		refreshChildList();
        // Scrolls the child list back to its top after each group change.
        childListView.setSelection(0);
	}
	
	private void refreshGroupList(){
		// Builds the adapter on the first call and reuses it afterwards. Either way, selectedGroup
		// is highlighted and scrolled into view.
		if (groupAdapter == null) {
			groupAdapter = new SymptomsGuideAdpater(this, groupNames);
			groupListView.setAdapter(groupAdapter);
			groupAdapter.setSelectedPosition(selectedGroup);
		}else {
			groupAdapter.setmGroupList(groupNames);
			groupAdapter.setSelectedPosition(selectedGroup);
			groupAdapter.notifyDataSetChanged();
		}
		groupListView.setSelection(selectedGroup);
	}
	
	@OnItemClick(R.id.child_listview)
	public void childItemClick(AdapterView<?> parent, View view, int position, long id){
		
		Intent intent = new Intent(SymptomsGuideListActivity.this, SymptomsGuideResultActivity.class);
		// The clicked Disease is read from the adapter's list and cast to Serializable so it can
		// travel as an intent extra.
		intent.putExtra("disease_data_bean", (Serializable)childAdapter.getmObjs().get(position));
		startActivity(intent);
	}
	
	private void refreshChildList(){
		if (childAdapter == null) {
			// Binds each Disease's diseaseName property to the disease_child_name view of the row
			// layout.
			childAdapter = new MySimpleAdapter<Disease>(this, childDiseases, R.layout.view_item_disease_child_lv, new String[]{"diseaseName"}, new int[]{R.id.disease_child_name});
			childListView.setAdapter(childAdapter);
		}else {
			childAdapter.setmObjs(childDiseases);
			childAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.leftback)
	private void back(View view){
		this.finish();
	}

}
