package com.cysazo.yexiu.fragment.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.PickerDialog;
import com.cysazo.yexiu.show.SelectCity;
import com.cysazo.yexiu.untils.Tools;

/**
 * 查找联系人
 */
public class SearchPerson extends Fragment implements View.OnClickListener {
    /**
     * The inflated view is kept in this field so the chosen filters stay on screen when the
     * fragment's view is recreated.
     */
    private View view;
    private LinearLayout llSex, llAge, llCon, llCity;
    private Button btnSearch;
    private PickerDialog sexDialog, ageDialog, conDialog;
    private TextView txtSex, txtAge, txtCon,txtCity;
    /**
     * These are the filter values passed to the search. An empty string means no filter. cityId
     * comes only from the SelectCity result and is never reset here.
     */
    private String sex = "", age = "", con = "",city="";
    private String[] sexArg = new String[]{"不限", "男", "女"};
    private String[] ageArg = new String[]{"不限", "18-26", "26-34", "34-42", "42-50", "50+"};
    private String[] conArg = new String[]{"不限", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔蝎座", "水瓶座", "双鱼座"};
    private EditText edtSearch;
    private String cityId="",keyWords="";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on view having been inflated already, which onCreateView does before
        // onActivityCreated runs.
        initView();
    }

    private void initView() {
        llSex = (LinearLayout) view.findViewById(R.id.ll_sex);
        llSex.setOnClickListener(this);
        llAge = (LinearLayout) view.findViewById(R.id.ll_age);
        llAge.setOnClickListener(this);
        llCity = (LinearLayout) view.findViewById(R.id.ll_city);
        llCity.setOnClickListener(this);
        llCon = (LinearLayout) view.findViewById(R.id.ll_consa);
        llCon.setOnClickListener(this);
        btnSearch = (Button) view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        txtAge = (TextView) view.findViewById(R.id.txt_age);
        txtCity = (TextView) view.findViewById(R.id.txt_city);
        txtCon = (TextView) view.findViewById(R.id.txt_consa);
        txtSex = (TextView) view.findViewById(R.id.txt_sex);
        edtSearch = (EditText) view.findViewById(R.id.edt_search_person);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only once. Later calls return the same view, with its listeners and texts
        // intact.
        if (view == null) {
            view = inflater.inflate(R.layout.search_person, container, false);
        }
        return view;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // All four labels go back to the default colour first, so only the row just tapped shows
        // green.
        clearSelect();
        switch (v.getId()) {
            case R.id.btn_search:
                keyWords = edtSearch.getText().toString();
                // "不限" means no constellation filter
                if (TextUtils.equals(con, "不限")) {
                    con = "";
                }
                ((AddFollow) getActivity()).searchPerson(age, cityId, sex, con, keyWords);
                Tools.closeInput(edtSearch, getActivity());
                break;
            case R.id.ll_sex:
                txtSex.setTextColor(getResources().getColor(R.color.green));
                if (sexDialog == null) {
                    sexDialog = new PickerDialog(getActivity(), sexArg, txtAge);
                }
                // The listener is set again on each open. The callback stores the picked string
                // and shows "不限" when the pick is empty.
                sexDialog.setOnSelectItem(new PickerDialog.OnSelectItem() {
                    @Override
                    public void onItemSelect(String selectString) {
                        sex = selectString;
                        if (TextUtils.isEmpty(selectString)) {
                            txtSex.setText("不限");
                        } else {
                            txtSex.setText(selectString);
                        }
                    }
                });

                // Preselect the stored value. If it is not found in sexArg, pos stays 0, which is
                // "不限".
                if (!TextUtils.isEmpty(sex)) {
                    int pos = 0;
                    for (int i = 0; i < sexArg.length; i++) {
                        if (TextUtils.equals(sex, sexArg[i])) {
                            pos = i;
                            break;
                        }
                    }
                    sexDialog.setCurrentPos(pos);
                } else {
                    sexDialog.setCurrentPos(0);
                }
                sexDialog.showPop();
                break;

            case R.id.ll_age:
                txtAge.setTextColor(getResources().getColor(R.color.green));
                if (ageDialog == null) {
                    ageDialog = new PickerDialog(getActivity(), ageArg, txtAge);
                }
                ageDialog.setOnSelectItem(new PickerDialog.OnSelectItem() {
                    @Override
                    public void onItemSelect(String selectString) {
                        age = selectString;
                        if (TextUtils.isEmpty(selectString)) {
                            txtAge.setText("不限");
                        } else {
                            txtAge.setText(selectString);
                        }
                    }
                });
                // Same preselect rule as sex. An unknown age falls back to index 0.
                if (!TextUtils.isEmpty(age)) {
                    int pos = 0;
                    for (int i = 0; i < ageArg.length; i++) {
                        if (TextUtils.equals(age, ageArg[i])) {
                            pos = i;
                            break;
                        }
                    }
                    ageDialog.setCurrentPos(pos);
                } else {
                    ageDialog.setCurrentPos(0);
                }
                ageDialog.showPop();
                break;
            case R.id.ll_consa:
                txtCon.setTextColor(getResources().getColor(R.color.green));
                if (conDialog == null) {
                    conDialog = new PickerDialog(getActivity(), conArg, txtAge);
                }
                conDialog.setOnSelectItem(new PickerDialog.OnSelectItem() {
                    @Override
                    public void onItemSelect(String selectString) {
                        con = selectString;
                        if (TextUtils.isEmpty(selectString)) {
                            txtCon.setText("不限");
                        } else {
                            txtCon.setText(selectString);
                        }
                    }
                });
                // This checks against "不限" rather than empty. An empty con matches no entry in
                // conArg either, so pos stays 0.
                if (!TextUtils.equals(con, "不限")) {
                    int pos = 0;
                    for (int i = 0; i < conArg.length; i++) {
                        if (TextUtils.equals(con, conArg[i])) {
                            pos = i;
                            break;
                        }
                    }
                    conDialog.setCurrentPos(pos);
                } else {
                    conDialog.setCurrentPos(0);
                }
                conDialog.showPop();
                break;
            case R.id.ll_city:
                txtCity.setTextColor(getResources().getColor(R.color.green));
                // Request code 0. The picked city comes back through onActivityResult, and the
                // extra tells SelectCity it was opened from person search.
                startActivityForResult(new Intent(getActivity(), SelectCity.class).putExtra("isSearchPerson",true), 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves city and cityId unchanged.
        if (data != null)
            if (resultCode == Activity.RESULT_OK) {
                // "city" is the name shown to the user. "id" is the value sent as cityId.
                city = data.getStringExtra("city");
                txtCity.setText(city);
                cityId = data.getStringExtra("id");
            }
    }

    @SuppressLint("ResourceAsColor")
    private void clearSelect() {
        txtAge.setTextColor(getResources().getColor(R.color.textDeep));
        txtCity.setTextColor(getResources().getColor(R.color.textDeep));
        txtCon.setTextColor(getResources().getColor(R.color.textDeep));
        txtSex.setTextColor(getResources().getColor(R.color.textDeep));
    }
}
