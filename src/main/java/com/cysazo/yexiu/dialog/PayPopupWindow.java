/*
 * Collects a payment password, checks it with the server, and reports success or failure through
 * OnPasswordDoneListener. showPop first reads a stored preference. When password entry is off, it
 * reports OnSuccess at once without showing anything; otherwise it shows the input over view and
 * opens the keyboard. When the input reports a finished password, the listener receives it, the
 * popup closes, and checkPwd posts the token and the transformed password. The server's status
 * flag then selects OnSuccess, or OnFailer plus a retry dialog, and a network error shows a
 * PostResultPop.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.UpdatePhone;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PasswordInputView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class PayPopupWindow extends PopupWindow {

	private Context context;
	private TextView txtInputPrice;
	private PasswordInputView edtPassword;
	private String price;
	private View view;
	private View inputView;
	private OnPasswordDoneListener onPasswordDoneListener;
	private ImageView imgClose;

	public PayPopupWindow(Context context, String price, View view) {
		this.context = context;
		this.price = price;
		this.view = view;
		initView();
	}

	private void initView() {
		// inputView is null on construction, so this block runs once, and the close button and
		// price label below depend on the fields it sets.
		if (inputView == null) {
			inputView = LayoutInflater.from(context).inflate(R.layout.shop_input_password_pop, null);
			txtInputPrice = (TextView) inputView.findViewById(R.id.txt_input_price);
			edtPassword = (PasswordInputView) inputView.findViewById(R.id.edt_password);
			edtPassword.setPasswordWidth(Tools.dip2px(context, 8.0F));
			edtPassword.setBorderWidth(1.0F);
			imgClose = (ImageView) inputView.findViewById(R.id.img_input_close);
		}
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayPopupWindow.this.dismiss();
			}
		});
		txtInputPrice.setText(price);
		edtPassword.setInputListener(new PasswordInputView.OnInputListener() {

			@Override
			public void onInputDone(String pwd) {
				// With no listener set, finished input is ignored and the popup stays open.
				// dismiss clears the field, but pwd was already captured, so checkPwd still
				// receives the entered value.
				if (onPasswordDoneListener != null) {
					onPasswordDoneListener.OnPasswordDone(pwd);
					dismiss();
					checkPwd(pwd);
				}
			}
		});
	}

	protected void checkPwd(String pwd) {
		Map<String, String> params = new HashMap<>();
		params.put("token", AppPrefrence.getToken(context));
		// The password is sent only after it passes through Tools.getRSAPwd, never as typed.
		params.put("paypwd", Tools.getRSAPwd(pwd));
		PostTools.postData("https://api.shop.example/api/Member/?action=checkpaypwd", params, new PostCallBack() {
			@Override
			public void onResponse(String result) {
				super.onResponse(result);
				Tools.debug("checkPwd" + result);
				try {
					if (!TextUtils.isEmpty(result)) {
						// The body must be JSON with a boolean status field. An empty body
						// produces no callback, and any parse exception is swallowed by the catch
						// below.
						if (new JSONObject(result).getBoolean("status")) {
							// 验证通过,可以支付
							onPasswordDoneListener.OnSuccess();
						} else {
							 onPasswordDoneListener.OnFailer("2");
							// 验证失败
							ReChargPop reChargPop = new ReChargPop(PayPopupWindow.this.context, "", "支付密码错误,请重试!", "重试", "忘记密码");
							reChargPop.setOnDialogClickListener(new ReChargPop.OnDialogClickListener() {

								@Override
								public void OnPositive() {
									PayPopupWindow.this.context.startActivity(
											new Intent(PayPopupWindow.this.context, UpdatePhone.class).putExtra("update", "忘记支付密码"));
								}

								@Override
								public void OnNegative() {
									// 重试
									showPop();
								}
							});
							reChargPop.showPop();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				Tools.debug("check");
			}

			@Override
			public void onAfter() {
				super.onAfter();
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				new PostResultPop(PayPopupWindow.this.context, PayPopupWindow.this.view, R.drawable.icon_error, "支付错误", "请检查网络后重试!").showPop();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the field on every dismiss means a reopened popup starts with an empty
		// password.
		edtPassword.setText("");
	}
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
		// Updates the label as well, because the price text is otherwise set only once in
		// initView.
		txtInputPrice.setText(price);
	}

	public OnPasswordDoneListener getOnPasswordDoneListener() {
		return onPasswordDoneListener;
	}

	public void setOnPasswordDoneListener(OnPasswordDoneListener onPasswordDoneListener) {
		this.onPasswordDoneListener = onPasswordDoneListener;
	}

	public void showPop() {
		// 判断是否需要输入支付密码
		if (!AppPrefrence.getPayPwdSlideState(context)) {
			if (onPasswordDoneListener != null) {
				onPasswordDoneListener.OnSuccess();
			}
		} else {
			setContentView(inputView);
			setFocusable(true);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.startBackground)));
			// Alpha 180 of 255, about 71 percent opacity, dims the screen more than the other
			// popups here, which use 120.
			getBackground().setAlpha(180);
			setAnimationStyle(R.style.inputPopStyle);
			showAtLocation(view, Gravity.CENTER, 0, 0);
			// 打开软键盘
			Tools.openInput(edtPassword, context);
		}
	}

	public interface OnPasswordDoneListener {
		void OnPasswordDone(String pwd);

		void OnSuccess();

		void OnFailer(String code);
	}
}
