/*
 * Hosts a single bill fragment in R.id.fl_content and hides the shared top bar. onCreate builds
 * the views and then shows position 0. Tapping a view wired to mClick closes the screen.
 */
package com.cysazo.yexiu.show;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.fragment.MyBillFragment;

public class MyQueryTickets extends BaseActivity
{
	private FragmentManager fragmentM;
	private ImageView iv1_bottom_color;
	private ImageView iv2_bottom_color;
	private LinearLayout ll_mybill;
	private MyBillFragment myBillFragment;
	private LinearLayout ll_merchantbill;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill);
		initView();
		initContent(0);
	}

	/**
	 * Only position 0 is handled. On the first call the fragment is created and added. On later
	 * calls the existing instance is attached again instead of being added a second time.
	 */
	private void initContent(int pos)
	{
		FragmentTransaction transaction=fragmentM.beginTransaction();
		switch (pos)
		{
			case 0:
				if (myBillFragment==null)
				{
					myBillFragment=new MyBillFragment(this);
					transaction.add(R.id.fl_content,myBillFragment);
				}else
				{
					transaction.attach(myBillFragment);
				}
				break;
		}
		transaction.commit();

	}

	/**
	 * 加载界面布局
	 */
	private void initView()
	{
		// The fragment manager must be set here because initContent, called right after, begins
		// its transaction on it.
		fragmentM=getSupportFragmentManager();
		ll_mybill=(LinearLayout) findViewById(R.id.ll_mybill);
		ll_merchantbill=(LinearLayout) findViewById(R.id.ll_merchantbill);
		iv1_bottom_color=(ImageView) findViewById(R.id.iv1_bottom_color);
		iv2_bottom_color=(ImageView) findViewById(R.id.iv2_bottom_color);
		LinearLayout top=(LinearLayout) findViewById(R.id.ll_top_parent);
		top.setVisibility(View.GONE);

	}

	public void mClick(View v)
	{
		finish();
	}

}
