/*
 * Shows the server's city list and returns the user's choice to the caller as a result, either a
 * listed city or the located one. onCreate builds the views and starts the request, while the
 * loading popup waits for window focus. When a response arrives, the list is filled, the located
 * city's id and cid are recorded, and the saved or located city is moved to the top. Each choice
 * is written to AppPrefrence as name, id and cid unless isSearchPerson is set, so other screens
 * read the chosen city from there.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CityListAdapter;
import com.cysazo.yexiu.bean.Bean_SelectCity;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class SelectCity extends BaseActivity {

    private ListView listCity;
    private CityListAdapter cityListAdapter;
    /**
     * cityListAdapter was built on this same list, so changes here show up after
     * notifyDataSetChanged.
     */
    private List<Bean_SelectCity.CityList> cityList;
    private TextView txtCurrentCity, txtStatue;
    private LoadingPop loadingPop;
    private Bean_SelectCity bean_selectCity;
    /**
     * Set when the request ends, so a later focus gain does not start the loader again.
     */
    private boolean cityListDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        initView();
        getCityList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Started only once the window has focus, not in onCreate, and only while the city list
        // is still loading.
        if (hasFocus && !cityListDone)
            loadingPop.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

    private void getCityList() {
        Map<String, String> params = new HashMap<>();
        // The request carries no parameters.
        PostTools.postData("https://api.nightapp.example/api/site/?action=sitelist", params, new PostCallBack() {

            @Override
            public String parseNetworkResponse(Response response) throws Exception {
                return super.parseNetworkResponse(response);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Set before the popup is stopped, so a focus change afterwards cannot restart it.
                cityListDone = true;
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                Tools.debug("okhttp" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_selectCity = getCityList(response);
                    // A null parse result, a false status or empty data leaves the list unchanged.
                    if (bean_selectCity != null && bean_selectCity.status && bean_selectCity.data != null && bean_selectCity.data.size() > 0) {
                        // Items are appended, not replaced. The list starts empty from initView.
                        cityList.addAll(bean_selectCity.data);
                        // The located city's id comes from the site of the same name.
                        for (Bean_SelectCity.CityList c : cityList) {
                            // Every city whose name equals the located city is checked. With
                            // duplicate names, the last match sets the stored id and cid.
                            if (TextUtils.equals(c.name, AppPrefrence.getLocCity(SelectCity.this))) {
                                AppPrefrence.setLocCityId(SelectCity.this, c.id);
                                AppPrefrence.setLocCId(SelectCity.this, c.cid);
                            }
                        }
                        // 有已选城市 id 时将其置顶，否则将定位城市置顶
                        if (!TextUtils.isEmpty(AppPrefrence.getSelectCity(SelectCity.this))||!TextUtils.isEmpty(AppPrefrence.getLocCity(SelectCity.this))) {
                            // When a city id is saved, only ids are compared; the located name is
                            // compared only when no id is saved. Only the first match is moved.
                            // Example: for [A, B, C] with a saved id equal to C's, C is removed at
                            // index 2 and inserted at 0, giving [C, A, B].
                            for (int i = 0; i < cityList.size(); i++) {
                                if (!TextUtils.isEmpty(AppPrefrence.getCityId(SelectCity.this))) {
                                    if (TextUtils.equals(cityList.get(i).id, AppPrefrence.getCityId(SelectCity.this))) {
                                        Bean_SelectCity.CityList cc = cityList.get(i);
                                        cityList.remove(i);
                                        cityList.add(0, cc);
                                        // setSelect is called only when a city was actually moved.
                                        cityListAdapter.setSelect();
                                        break;
                                    }
                                } else if (!TextUtils.isEmpty(AppPrefrence.getLocCity(SelectCity.this))) {
                                    if (TextUtils.equals(cityList.get(i).name, AppPrefrence.getLocCity(SelectCity.this))) {
                                        Bean_SelectCity.CityList cc = cityList.get(i);
                                        cityList.remove(i);
                                        cityList.add(0, cc);
                                        cityListAdapter.setSelect();
                                        break;
                                    }
                                }

                            }
                        }
                        cityListAdapter.notifyDataSetChanged();

                    }
                }
            }
        });
    }

    private void initView() {
        cityList = new ArrayList<>();
        cityListAdapter = new CityListAdapter(cityList, this);

        // With a saved city the title names it; otherwise a plain city-selection title is shown.
        if (TextUtils.isEmpty(AppPrefrence.getSelectCity(SelectCity.this)))
        initTitle("城市选择", "", -1);
        else {
            initTitle("当前城市-"+ AppPrefrence.getSelectCity(SelectCity.this), "", -1);
        }
        txtCurrentCity = (TextView) findViewById(R.id.txt_current_city);
        // The header shows the located city name, which a click on fl_city returns.
        txtCurrentCity.setText(AppPrefrence.getLocCity(this));
        txtStatue = (TextView) findViewById(R.id.txt_statue);
        listCity = (ListView) findViewById(R.id.list_city);
        listCity.setAdapter(cityListAdapter);
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the tapped city's name and id. Its cid is stored in
                // preferences but is not put in the intent.
                Intent i = new Intent();
                i.putExtra("city", cityList.get(position).name);
                i.putExtra("id", cityList.get(position).id);
                setResult(RESULT_OK, i);

                if (!isSearchPerson){
                    AppPrefrence.setSelectCity(SelectCity.this, cityList.get(position).name);
                    AppPrefrence.setCityId(SelectCity.this, cityList.get(position).id);
                    AppPrefrence.setCId(SelectCity.this, cityList.get(position).cid);
                }

                finish();
            }
        });
        // Created after the list view exists, since the popup is anchored to it.
        loadingPop = new LoadingPop(this, listCity);
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {

            case R.id.fl_city:
                // Returns the located city instead of a list entry.
                Intent i = new Intent();
                i.putExtra("city", AppPrefrence.getLocCity(this));
                i.putExtra("id", AppPrefrence.getLocCityId(this));
                // This first cid extra is the previously stored one. When the location is saved
                // below, it is overwritten with the located city's cid.
                i.putExtra("cid", AppPrefrence.getCId(this));
                // The located city's name, id and cid are stored here.
                if (!isSearchPerson) {
                    AppPrefrence.setSelectCity(SelectCity.this, AppPrefrence.getLocCity(SelectCity.this));
                    AppPrefrence.setCityId(SelectCity.this,AppPrefrence.getLocCityId(SelectCity.this));
                    AppPrefrence.setCId(SelectCity.this, AppPrefrence.getLocCId(SelectCity.this));
                    i.putExtra("cid", AppPrefrence.getCId(this));
                }
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    /**
     * Overloads the request method of the same name. This one only parses the response.
     */
    private Bean_SelectCity getCityList(String str) {
        // Malformed JSON yields null.
        try {
            Bean_SelectCity info = new Gson().fromJson(str, Bean_SelectCity.class);
            return info;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Both selection paths read this flag. While it is false, each choice is also saved as the
     * app's current city.
     */
    private boolean isSearchPerson = false;
}
