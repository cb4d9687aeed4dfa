/*
 * Shows the discover tab, where each of five tappable rows opens its own screen. The circle row
 * also carries a photo, a red dot and a count badge. The host pushes state in through setCircle
 * and setNotify, which store it in fields and update the views only once they exist;
 * onActivityCreated then reapplies the stored fields to the views. Opening the circle screen
 * passes along the count and user image path and clears the dot. A result with isRead set hides
 * both badges, calls the registered listener and empties the stored count and path.
 */
package com.cysazo.yexiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.found.CharmRankList;
import com.cysazo.yexiu.found.CircleActivity;
import com.cysazo.yexiu.found.NearbyPerson;
import com.cysazo.yexiu.found.VirtualShop;
import com.cysazo.yexiu.found.WorthyRankList;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.umeng.analytics.MobclickAgent;

public class FoundFragment extends Fragment implements View.OnClickListener{
	private View view;
	private OnFoundClickListener onFoundClickListener;
	private String photoUrl;
	private String circleCount;
	private String userUrl;
	private ImageView imgRedPoint;
	private TextView txtCount;
	private ImageView imgPhoto;
	/**
	 * Read only when a photo path is stored, so a true value with no photo shows no dot.
	 */
	private boolean isShowRed=false;
	public interface OnFoundClickListener{
		public void onFoundClick();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no stored photo path the photo is made INVISIBLE; the count check below uses that
		// exact state to decide whether to fall back to userUrl.
		if(TextUtils.isEmpty(photoUrl)){
			imgPhoto.setVisibility(View.INVISIBLE);
			imgRedPoint.setVisibility(View.GONE);
		}else{
			ImageTools.LoadImage(FoundFragment.this,"http://img.photos.example"+photoUrl,imgPhoto);
			imgRedPoint.setVisibility(isShowRed?View.VISIBLE:View.GONE);
		}
		
		// The badge needs both a non-empty count and a logged-in user; for example photoUrl empty
		// and count "3" shows the badge and loads the notifying user's image in place of the
		// hidden photo.
		if(!TextUtils.isEmpty(circleCount)&&AppPrefrence.getIsLogin(getActivity())){
			txtCount.setVisibility(View.VISIBLE);
			txtCount.setText(circleCount);
			if(imgPhoto.getVisibility()==View.INVISIBLE){
				imgPhoto.setVisibility(View.VISIBLE);
				ImageTools.LoadImage(FoundFragment.this,"http://img.photos.example"+userUrl,imgPhoto);
			}
		}else{
			txtCount.setVisibility(View.GONE);
		}
		
		Tools.debug("onCreated");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Tools.debug("onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in a field and returned again on later calls, so initView
		// and the click wiring run only on the first inflate.
		if(view==null){
			view=inflater.inflate(R.layout.found_fragment, container,false);
			initView();
		}
		return view;
	}

	private void initView() {
		imgPhoto=(ImageView) view.findViewById(R.id.img_user_photo);
		imgRedPoint=(ImageView) view.findViewById(R.id.img_red_point);
		txtCount=(TextView) view.findViewById(R.id.txt_red_point);
		
		view.findViewById(R.id.ll_circle).setOnClickListener(this);
		view.findViewById(R.id.ll_nearby).setOnClickListener(this);
		view.findViewById(R.id.ll_worthy).setOnClickListener(this);
		view.findViewById(R.id.ll_charm).setOnClickListener(this);
		view.findViewById(R.id.ll_shop).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_circle:
			// The result comes back to onActivityResult with request code 0; the cast requires the
			// host activity to be Home.
			startActivityForResult(new Intent(getActivity(),CircleActivity.class).putExtra("count", circleCount).putExtra("userUrl", userUrl), 0);
			((Home)getActivity()).setFoundRedNotify();
			// Hides the photo and dot at once, while the count badge stays until a result reports
			// it read.
			setCircle(false, "");
			
			break;
		case R.id.ll_nearby:
			startActivity(new Intent(getActivity(),NearbyPerson.class));
			break;

		case R.id.ll_worthy:
			startActivity(new Intent(getActivity(),WorthyRankList.class));
			break;
		case R.id.ll_charm:
			startActivity(new Intent(getActivity(),CharmRankList.class));
			break;
		case R.id.ll_shop:
			startActivity(new Intent(getActivity(),VirtualShop.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page span matches the fragment's
		// visible period.
		MobclickAgent.onPageStart("发现");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发现");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent or a missing or false isRead leaves the badge, count and userUrl
		// untouched.
		if(data!=null&&data.getBooleanExtra("isRead", false)){
			imgRedPoint.setVisibility(View.GONE);
			txtCount.setVisibility(View.GONE);
			if(onFoundClickListener!=null){
				onFoundClickListener.onFoundClick();
			}
			userUrl="";
			circleCount="";
		}
	}
	/**
	 * Can be called before the view is inflated; the values are still stored, and
	 * onActivityCreated applies them later.
	 */
	public void setCircle(boolean isShow,String imgUrl){
		isShowRed=isShow;
		photoUrl=imgUrl;
		if(imgPhoto!=null&&!TextUtils.isEmpty(imgUrl)){
			imgPhoto.setVisibility(View.VISIBLE);
			ImageTools.LoadImage(this,"http://img.photos.example"+imgUrl,imgPhoto);
		}else if(imgPhoto!=null){
			imgPhoto.setVisibility(View.GONE);
		}
		if(imgRedPoint!=null&&isShow){
			imgRedPoint.setVisibility(View.VISIBLE);
		}else if(imgRedPoint!=null)imgRedPoint.setVisibility(View.GONE);
	}
	/**
	 * Shows the badge immediately without the login check that onActivityCreated applies.
	 */
	public void setNotify(String count,String userUrl){
		if(txtCount!=null){
			txtCount.setVisibility(View.VISIBLE);
			txtCount.setText(count);
		}
		this.circleCount=count;
		this.userUrl=userUrl;
	}

	public OnFoundClickListener getOnFoundClickListener() {
		return onFoundClickListener;
	}

	public void setOnFoundClickListener(OnFoundClickListener onFoundClickListener) {
		this.onFoundClickListener = onFoundClickListener;
	}
	
}
