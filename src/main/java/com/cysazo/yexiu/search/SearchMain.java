/*
 * Runs one search screen whose scope is an integer type read from the launching intent, and swaps
 * fragments inside one container. Position 0 is the history page (HotHistroyFragment); any other
 * value opens a result fragment chosen by type. A query submitted from the keyboard search action,
 * the search button or a history entry is stored in keyWords, then setChoice(type) shows the
 * matching result fragment and asks it to load. Clearing the text or pressing back on a result
 * page returns to history, and back on history closes the screen.
 */
package com.cysazo.yexiu.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysazo.yexiu.BaseFragmentActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.Tools;

public class SearchMain extends BaseFragmentActivity implements HotHistroyFragment.OnSearchClickListener{
	
	private FragmentManager fragmentMan;
	
	private EditText edtSearch;
	
	private Button btnSearch;
	
	/**
	 * Search scope, replaced in onCreate by the intent extra, which defaults to 1 when absent; it
	 * picks both the hint and the result fragment.
	 */
	private int type=1;
	
	private FrameLayout flContent;
	
	private AllShowResultFragment showFragment;
	
	private SearchShopFragment searchFragment;
	
	private StarResultFragment starFragment;
	
	/**
	 * Last submitted query, which result fragments receive through getData, so it must be set
	 * before setChoice(type).
	 */
	private String keyWords="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		
		type=getIntent().getIntExtra("type", 1);
		
		initView();
		// Starting on history creates hotHistroyFragment here, which the search and back handlers
		// later call without a null check.
		setChoice(0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Skips saving state so fragments are not restored
	}

	private void initView(){
		fragmentMan=this.getSupportFragmentManager();
		btnSearch=(Button) findViewById(R.id.btn_search);
		edtSearch=(EditText) findViewById(R.id.edt_search);
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action submits; returning false leaves the event to the editor's
				// default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					
					keyWords=edtSearch.getText().toString();
					
					if(TextUtils.isEmpty(keyWords)){
						Tools.toastMsg(SearchMain.this, "请输入要搜索的内容");
					}else{
						setChoice(type);
						// The history fragment is only ever hidden, never removed, so it is still
						// there to record the query.
						hotHistroyFragment.noifyHistory(keyWords);
					}
				}
				return false;
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The visibility check avoids re-running the transaction when history is already
				// on screen.
				if(TextUtils.isEmpty(s)&&!hotHistroyFragment.isVisible()){
					setChoice(0);
				}
			}
		});
		
		flContent=(FrameLayout) findViewById(R.id.fl_search_content);
		
		setHint();
	}
	
	private void setHint(){
		// Types 3 and 5 share a hint, and any type outside 1 to 8 leaves the hint unset.
		switch (type) {
		case 1:
			edtSearch.setHint("搜索主题party");
			break;
		case 2:
			edtSearch.setHint("搜索同城party");
			break;
		case 3:
			edtSearch.setHint("搜索你所关注的内容");
			break;
		case 4:
			edtSearch.setHint("搜索你感兴趣的攻略吧");
			break;
		case 5:
			edtSearch.setHint("搜索你所关注的内容");
			break;
		case 6:
			edtSearch.setHint("搜索商家/服务类型");
			break;
		case 7:
			edtSearch.setHint("搜索魅力商品");
			break;
		case 8:
			edtSearch.setHint("搜索你的爱豆");
			break;
		default:
			break;
		}
	}
	
	private HotHistroyFragment hotHistroyFragment;
	
	private ShopResultFragment shopFragment;
	
	private CityPartyResultFragment cityFragment;
	
	private ThemePartyResultFragment themeFragment;
	
	/**
	 * Each call first hides every existing fragment, then adds the target on first use or shows it
	 * later, so each fragment is created at most once and keeps its state. For example, type 4
	 * falls to default, which creates AllShowResultFragment and calls getData(keyWords, 4).
	 * getData runs before commit, so a newly added fragment has no view yet.
	 */
	private void setChoice(int pos){
		FragmentTransaction transaction=fragmentMan.beginTransaction();
		detachAll(transaction);
		switch (pos) {
		case 0:
			if(hotHistroyFragment==null){
				hotHistroyFragment=new HotHistroyFragment();
				transaction.add(R.id.fl_search_content, hotHistroyFragment);
			}else{
				transaction.show(hotHistroyFragment);
			}
			hotHistroyFragment.setType(type);
			hotHistroyFragment.setOnSearchClickListener(this);
			break;
		case 1:
			if(themeFragment==null){
				themeFragment=new ThemePartyResultFragment();
				transaction.add(R.id.fl_search_content, themeFragment);
			}else{
				transaction.show(themeFragment);
			}
			themeFragment.getData(keyWords);
			break;
		case 2:
			if(cityFragment==null){
				cityFragment=new CityPartyResultFragment();
				transaction.add(R.id.fl_search_content, cityFragment);
			}else{
				transaction.show(cityFragment);
			}
			cityFragment.getData(keyWords);
			break;
		case 6:
			if(searchFragment==null){
				searchFragment=new SearchShopFragment();
				transaction.add(R.id.fl_search_content, searchFragment);
			}else{
				transaction.show(searchFragment);
			}
			searchFragment.getData(keyWords);
			break;
		case 7:
			if(shopFragment==null){
				shopFragment=new ShopResultFragment();
				transaction.add(R.id.fl_search_content, shopFragment);
			}else{
				transaction.show(shopFragment);
			}
			shopFragment.getData(keyWords);
			break;
		case 8:
			if(starFragment==null){
				starFragment=new StarResultFragment();
				transaction.add(R.id.fl_search_content, starFragment);
			}else{
				transaction.show(starFragment);
			}
			starFragment.getData(keyWords);
			break;
		// Types 3, 4, 5 and any other unmatched value share this fragment, which receives the type
		// to tell them apart.
		default:
			if(showFragment==null){
				showFragment=new AllShowResultFragment();
				transaction.add(R.id.fl_search_content, showFragment);
			}else{
				transaction.show(showFragment);
			}
			showFragment.getData(keyWords, type);
			break;
		}
		transaction.commit();
	}
	
	private void detachAll(FragmentTransaction transaction){
		if(hotHistroyFragment!=null){
			transaction.hide(hotHistroyFragment);
		}
		if(shopFragment!=null){
			transaction.hide(shopFragment);
		}
		if(starFragment!=null){
			transaction.hide(starFragment);
		}
		if(themeFragment!=null){
			transaction.hide(themeFragment);
		}
		if(showFragment!=null){
			transaction.hide(showFragment);
		}
		if(cityFragment!=null){
			transaction.hide(cityFragment);
		}
		if(searchFragment!=null){
			transaction.hide(searchFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.fl_back:
			this.finish();
			
			break;
		
			case R.id.btn_search:
				keyWords=edtSearch.getText().toString();

				if(TextUtils.isEmpty(keyWords)){
					Tools.toastMsg(SearchMain.this, "请输入要搜索的内容");
				}else{
					setChoice(type);
					hotHistroyFragment.noifyHistory(keyWords);
				}
				break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key-up only; returning false without calling super keeps the default back
		// handling from also finishing the activity.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			
			if(!hotHistroyFragment.isVisible()){
				// Back from a result page returns to the history page
				setChoice(0);
				return false;
			}else{
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onSearchListener(int type,String keyString) {
		keyWords=keyString;
		edtSearch.setText(keyString);
		setChoice(type);
	}

}
