/*
 * Shows one section of the user's health record as an editable key/value list. The type field
 * picks the section: 0 holds body measures, 1 living habits, 2 medical histories. On view creation
 * it asks the host MyFileActivity to load the record; setRecordFile then builds the ordered key
 * list and value map and creates or refreshes the adapter. Tapping a row opens a pick list or a
 * text dialog, depending on the type the adapter reports. The choice is written into the adapter's
 * map, BMI is recomputed when height or weight changes, and the field goes back through
 * updateRecordField.
 */
package com.prirator.mm.module.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.MyFileAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.IllnessDescribeDialog;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.entity.MyRecordFile;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MyFileActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFileFragment extends BasicFragment {

    private View rootView;

    /**
     * -1 matches no section, giving an empty key list; newInstance stores type in the arguments
     * too, so onCreate restores it in an instance the system recreates.
     */
    private int type = -1;
    @ViewInject(R.id.my_file_lv)
    private ListView fileListView;

    private MyFileAdapter adapter;
    /**
     * Rebuilt on each buildDataMap call; the adapter gets it only at creation and afterwards reads
     * keys through its own getKeyList.
     */
    private List<String> keyList;

    public static MyFileFragment newInstance(int type) {
        MyFileFragment f = new MyFileFragment();
        f.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type", -1);
        }
        // Retained, so keyList and type survive configuration changes; views and adapter are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        // Views and adapter are dropped on detach, so the next onCreateView inflates afresh and
        // showRecordData builds an adapter for the new list view.
        super.onDetach();
        rootView = null;
        fileListView = null;
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_file, container, false);
            ViewUtils.inject(this, rootView);
        }

        // A reused rootView may still be attached to its old container, and ViewGroup.addView
        // rejects a child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        ((MyFileActivity) getActivity()).loadRecord();

        return rootView;
    }

    public void setRecordFile(MyRecordFile.MyFile file) {
        // Ignored while detached, since the adapter needs the activity as its context.
        if (getActivity() != null) {
            Map<String, String> map = buildDataMap(file);
            showRecordData(map);
        }
    }

    private void showRecordData(Map<String, String> data) {
        if (adapter == null) {

            // The type handed to the adapter at creation is fixed for this adapter; onCreate reads
            // type before any view exists.
            adapter = new MyFileAdapter(getActivity(), data, keyList, type, new MyFileAdapter.OnItemExtraClickListener() {
                @Override
                public void onExtraClick(View v, int type, int itemIndex) {

                    // The key is taken from the adapter's list by row index, so the dialog edits
                    // the entry that row shows.
                    final String key = (String) adapter.getKeyList().get(itemIndex);
                    List<String> options = null;

                    switch (type) {
                        case 0:
                        case 1:
                            options = getOptions(key);

                            showOptionDialog(key, options);
                            break;
                        case 2:
                            String text = (String) adapter.getDataMap().get(key);

                            showInputDialog(key, text);
                            break;
                        default:
                            break;
                    }

                }
            });

            fileListView.setAdapter(adapter);
        } else {
            // On reuse only the values are replaced; the adapter keeps the key list it was created
            // with.
            adapter.setDataMap(data);
            adapter.notifyDataSetChanged();
        }
    }

    private Map<String, String> buildDataMap(MyRecordFile.MyFile file) {
        // A null record becomes a new empty MyFile, so every key of the section is still listed.
        if (file == null) {
            file = new MyRecordFile.MyFile();
        }

        keyList = new ArrayList<String>();
        List<String> valueList = new ArrayList<String>();
        Map<String, String> map = new HashMap<String, String>();

        switch (type) {
            case 0:
                keyList.add("身高");
                valueList.add(file.getHeight());

                keyList.add("体重");
                valueList.add(file.getWeight());

                keyList.add("体重指数");
                valueList.add(file.getWeightPercent());

                keyList.add("血型");
                valueList.add(file.getBloodType());

                keyList.add("婚姻状况");
                valueList.add(file.getMaritalStatus());

                keyList.add("生育状况");
                valueList.add(file.getBearingStatus());
                break;
            case 1:
                keyList.add("喝酒");
                valueList.add(file.getDrink());

                keyList.add("抽烟");
                valueList.add(file.getSmoking());

                keyList.add("劳动强度");
                valueList.add(file.getWorkIntensity());

                keyList.add("饮食是否规律");
                valueList.add(file.getRegularDiet());

                keyList.add("睡眠是否规律");
                valueList.add(file.getRegularSleep());
                break;
            case 2:
                keyList.add("既往病史");
                valueList.add(file.getMedicalHistory());

                keyList.add("家族病史");
                valueList.add(file.getFamilyHistory());

                keyList.add("过敏病史");
                valueList.add(file.getAllergyHistory());

                keyList.add("既往手术");
                valueList.add(file.getOperationHistory());
                break;
            default:
                break;
        }

        // Keys and values are added in pairs, so index i matches; the HashMap keeps no order, and
        // keyList carries the display order.
        for (int i = 0; i < keyList.size(); i++) {
            map.put(keyList.get(i), valueList.get(i));
        }

        return map;
    }

    /**
     * 获取选项
     */
    private List<String> getOptions(String key) {
        // Keys without a case, such as 体重指数 and the history keys, get an empty list; 身高 yields 81
        // entries from 150cm to 230cm, and 体重 yields 71 from 30kg to 100kg.
        List<String> options = new ArrayList<String>();
        switch (key) {
            case "身高":
                for (int i = 150; i <= 230; i++) {
                    options.add(i + "cm");
                }
                break;
            case "体重":
                for (int i = 30; i <= 100; i++) {
                    options.add(i + "kg");
                }
                break;
            case "血型":
                options.add("A型");
                options.add("B型");
                options.add("AB型");
                options.add("O型");
                options.add("RH阳性");
                options.add("RH阴性");
                options.add("其他");
                break;
            case "婚姻状况":
                options.add("未婚");
                options.add("已婚");
                break;
            case "生育状况":
                options.add("未育");
                options.add("已育");
                break;
            case "喝酒":
                options.add("从不");
                options.add("偶尔");
                options.add("经常");
                options.add("每天");
                break;
            case "抽烟":
                options.add("是");
                options.add("否");
                options.add("已戒烟");
                break;
            case "劳动强度":
                options.add("轻体力");
                options.add("中体力");
                options.add("重体力");
                options.add("卧床");
                break;
            case "饮食是否规律":
                options.add("是");
                options.add("否");
                break;
            case "睡眠是否规律":
                options.add("是");
                options.add("否");
                break;
            default:
                break;
        }
        return options;
    }

    private void showOptionDialog(final String key, final List<String> options) {
        final ListDialog listDialog = new ListDialog<String>(getActivity());
        listDialog.setItems(options);
        listDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map is updated before BMI is computed, so calculateBmi sees the new height
                // or weight together with the other stored value.
                adapter.getDataMap().put(key, options.get(position));
                if (key.equals("身高") || key.equals("体重")) {
                    Map<String, String> map = adapter.getDataMap();
                    String bmi = StringUtils.calculateBmi(map.get("身高"), map.get("体重"));
                    adapter.getDataMap().put("体重指数", bmi);
                }
                ((MyFileActivity) getActivity()).updateRecordField(key, options.get(position));
                adapter.notifyDataSetChanged();
                listDialog.dismiss();
            }
        });
        listDialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listDialog.dismiss();
                    }
                });
        listDialog.show();
    }

    private void showInputDialog(final String key, final String initText) {
        new IllnessDescribeDialog(getActivity(), key, initText).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hands back the entered text as the clicked view's tag.
                String text = (String) v.getTag();
                adapter.getDataMap().put(key, text);
                ((MyFileActivity) getActivity()).updateRecordField(key, text);
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

}
